/*
 * Keeps a Context in a static field so that getScreenWidth can ask AndroidUtil without a Context
 * from its caller. init must run first.
 */
package com.brilelia.lib.foundation.device;

import android.content.Context;

import com.brilelia.lib.utils.AndroidUtil;

/**
 * Device facts for code that has no Context at hand. BrileliaLib.init gives it the Context.
 */
public class MKDevice {

    private static Context context;

    public static void init(Context ctx) {
        // The application Context is preferred so the static field does not hold a passed
        // Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Screen width in pixels, read on each call.
     */
    public static int getScreenWidth() {
        return AndroidUtil.getScreenWidth(context);
    }
}
