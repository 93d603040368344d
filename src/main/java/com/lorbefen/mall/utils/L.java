/*
 * d(String) logs under the fixed tag; the other methods turn their tag object into a string with
 * tagOf and then call the matching android.util.Log level.
 */
package com.lorbefen.mall.utils;

import android.util.Log;

/**
 * Log helper. The tag may be a String or any object; a Class is logged by its simple name.
 */
public class L {

    private static final String TAG = "mall";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Object tag, String msg) {
        Log.d(tagOf(tag), msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tagOf(tag), msg);
    }

    public static void i(Object tag, String msg) {
        Log.i(tagOf(tag), msg);
    }

    private static String tagOf(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        // String.valueOf turns a null tag into the text "null" instead of throwing.
        return String.valueOf(tag);
    }
}
