/*
 * Wraps android.util.Log with a default tag and a static debug switch that d and i check on every
 * call.
 */
package com.brilelia.lib.utils;

import android.util.Log;

/**
 * Log helper. d and i print only while debug is on (BrileliaLib.turnDebug); e always prints.
 */
public class L {

    private static final String TAG = "BrileliaLib";

    /**
     * On until setDebug(false), so debug output prints by default.
     */
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        L.debug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
