/*
 * Shows a short toast; call it on a thread with a Looper, usually the main thread.
 */
package com.brilelia.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {

    /**
     * A short toast; the context may be the Application.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
