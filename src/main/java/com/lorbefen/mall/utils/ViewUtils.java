/*
 * Shows a view or removes it from the layout; GONE takes no space.
 */
package com.lorbefen.mall.utils;

import android.view.View;

public class ViewUtils {

    /**
     * VISIBLE when visible is true, otherwise GONE.
     */
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
