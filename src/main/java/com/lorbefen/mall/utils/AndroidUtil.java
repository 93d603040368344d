/*
 * Static helpers that read display metrics and package information through a Context, check
 * whether another package is installed, and format a count of seconds as a Chinese day, hour,
 * minute and second string. No method keeps state, and the display helpers read the resources'
 * metrics again on each call.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AndroidUtil {

    public static int dpToPx(int dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off the
        // fraction; e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The versionName of this app, or "" when it cannot be read.
     */
    public static String getApplicationVersion(Context context) {
        try {
            // versionName can be null, so it is mapped to "" in the same way as the not-found
            // case.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether an app with the given package name is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned ApplicationInfo is discarded.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Seconds as "[D天]HH时MM分SS秒", e.g. 3725 gives "01时02分05秒" and 90061 gives
     * "1天01时01分01秒".
     */
    public static String convertTime(long seconds) {
        long day = seconds / 86400;
        // The remainder by 86400 is taken first so whole days drop out and hours stay within 0-23;
        // minutes and seconds do the same with % 3600 and % 60. Tracing 90061: day 1, 3661 / 3600
        // = hour 1, 61 / 60 = minute 1, second 1.
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        // Locale.US keeps the digits ASCII on any device locale; only hour, minute and second are
        // zero-padded, and the day count is prepended unpadded.
        String time = String.format(Locale.US, "%02d时%02d分%02d秒", hour, minute, second);
        return day > 0 ? day + "天" + time : time;
    }
}
