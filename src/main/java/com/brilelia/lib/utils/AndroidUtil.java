/*
 * Screen and package helpers that read the Context's resources and PackageManager.
 */
package com.brilelia.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The versionName of the running app, or "" when it can't be read.
     */
    public static String getApplicationVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        // The current width in pixels, so it changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
