/*
 * WheelView calls each registered listener once when a scroll starts and once when it finishes.
 */
package com.lorbefen.mall.custom.wheel;

/**
 * Told when the user starts turning a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
