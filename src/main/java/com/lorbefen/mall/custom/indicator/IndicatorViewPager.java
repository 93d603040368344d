package com.lorbefen.mall.custom.indicator;

/**
 * Couples a tab indicator with a ViewPager; MyOrderActivity only declares a field of it.
 */
public class IndicatorViewPager {
}
