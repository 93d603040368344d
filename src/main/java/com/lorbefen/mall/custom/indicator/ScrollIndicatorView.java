/*
 * Adds no behaviour to HorizontalScrollView beyond the XML constructor; its single child holds the
 * tabs and scrolls sideways.
 */
package com.lorbefen.mall.custom.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling tab row that an IndicatorViewPager pairs with its pager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
