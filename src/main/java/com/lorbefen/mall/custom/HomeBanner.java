/*
 * Adds nothing to Banner except the attribute constructor, which lets the view be declared in XML
 * layouts.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.brilelia.uikit.component.Banner;

/**
 * Image banner of the home page and of the lottery detail; the paging, auto scroll and the
 * page indicator come from the uikit Banner.
 */
public class HomeBanner extends Banner {

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
