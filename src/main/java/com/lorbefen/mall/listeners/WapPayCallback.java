/*
 * Holds two URLs, which are set before the callback is handed to the pay center. On the result, it
 * routes one of them through Nav.
 */
package com.lorbefen.mall.listeners;

import android.app.Activity;
import android.content.Context;

import com.lorbefen.mall.nav.Nav;

/**
 * Result handling of a payment started from a web page: opens the page's success or fail URL,
 * then closes the pay center.
 */
public class WapPayCallback implements PayCallback {

    private String successUrl;
    private String failUrl;

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setFailUrl(String failUrl) {
        this.failUrl = failUrl;
    }

    @Override
    public void callBack(Context context, PayInfo payInfo) {
        // If the chosen URL is null or empty, Nav returns false and starts nothing, but the
        // activity still closes.
        Nav.from(context).toUri(payInfo.isSuccess() ? successUrl : failUrl);
        if (Activity.class.isInstance(context)) {
            ((Activity) context).finish();
        }
    }
}
