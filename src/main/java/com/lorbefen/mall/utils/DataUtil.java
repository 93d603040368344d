/*
 * A single static int holds the count, so set and get are plain field accesses that ignore their
 * Context, and the count starts at 0 in every new process.
 */
package com.lorbefen.mall.utils;

import android.content.Context;

/**
 * The cart badge count, kept in memory for the life of the process (so a null Context works).
 */
public class DataUtil {

    private static int cartNum;

    public static void setCartNum(Context context, int num) {
        cartNum = num;
    }

    public static int getCartNum(Context context) {
        return cartNum;
    }
}
