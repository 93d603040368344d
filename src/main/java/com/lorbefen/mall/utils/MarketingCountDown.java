/*
 * Each tick breaks the time left into hours, minutes, seconds and tenths and broadcasts them on
 * the default EventBus with the tag. The last event carries zeros and the finished flag. Running
 * it takes start(), as for any CountDownTimer.
 */
package com.lorbefen.mall.utils;

import android.os.CountDownTimer;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.event.MarketingCountDownEvent;

/**
 * A countdown that posts a MarketingCountDownEvent with its tag on every tick and when it ends,
 * so the screen showing it only has to listen for its own tag.
 */
public class MarketingCountDown extends CountDownTimer {

    private final String tag;

    public MarketingCountDown(long millisInFuture, long countDownInterval, String tag) {
        super(millisInFuture, countDownInterval);
        this.tag = tag;
    }

    /**
     * Splits the time left into {hours, minutes, seconds, tenths}; e.g. 3723456 ms gives
     * {1, 2, 3, 4}.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Hours don't wrap at a day, so 90000000 ms gives 25.
        long hours = millisUntilFinished / (60 * 60 * 1000);
        long minutes = millisUntilFinished / (60 * 1000) % 60;
        long seconds = millisUntilFinished / 1000 % 60;
        long tenths = millisUntilFinished / 100 % 10;
        EventBus.getDefault().post(new MarketingCountDownEvent(tag, false, new long[]{hours, minutes, seconds, tenths}));
    }

    @Override
    public void onFinish() {
        // The finished flag is true only here.
        EventBus.getDefault().post(new MarketingCountDownEvent(tag, true, new long[]{0, 0, 0, 0}));
    }
}
