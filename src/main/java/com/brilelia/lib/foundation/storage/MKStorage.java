/*
 * Puts static getters and setters over one private preferences file, opening it on each call
 * through prefs(). getBizInfo reads a JSON string and turns it into a BizInfo with JSONModel.
 * Writes use apply, so they reach memory at once and disk later.
 */
package com.brilelia.lib.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.utils.JSONModel;

/**
 * Static key-value store over the SharedPreferences file "mk_storage". BrileliaLib.init gives it
 * the Context; before that every call throws NullPointerException.
 */
public class MKStorage {

    private static final String FILE_NAME = "mk_storage";

    private static final String KEY_BIZ_INFO = "biz_info";

    private static Context context;

    public static void init(Context ctx) {
        // The application Context is kept so that the static field does not hold an Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The BizInfo stored under "biz_info" as JSON (field names as keys), or null when absent.
     */
    public static BizInfo getBizInfo() {
        String json = prefs().getString(KEY_BIZ_INFO, null);
        // An empty string is treated the same as a missing key.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSONModel.parseModel(json, BizInfo.class);
    }

    public static String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringValue(String key, String value) {
        if (value == null) {
            // Removing the key, not storing null, means a later getStringValue returns the
            // caller's default.
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
