/*
 * A public-field holder for one countdown update.
 */
package com.lorbefen.mall.event;

/**
 * A tick or the end of a MarketingCountDown. tag names the countdown; time is the time left as
 * {hours, minutes, seconds, tenths of a second}.
 */
public class MarketingCountDownEvent {
    public String tag;
    public boolean isFinish;
    /**
     * Four elements in that order; for example, 1 h 2 min 3.4 s left is {1, 2, 3, 4}.
     */
    public long[] time;

    public MarketingCountDownEvent(String tag, boolean isFinish, long[] time) {
        this.tag = tag;
        this.isFinish = isFinish;
        this.time = time;
    }
}
