package com.lorbefen.mall.custom.indicator;

import android.support.v4.view.ViewPager;

/**
 * Couples a tab indicator with a ViewPager; page changes go through the pager.
 */
public class IndicatorViewPager {
    private final ViewPager viewPager;

    public IndicatorViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
    }
}
