/*
 * Every step of the chain works on the process-wide CookieManager taken once in the constructor.
 * removeAll clears it, and each sync step reads one stored token and sets it as a cookie for the
 * configured host. startSync and stopSync wrap CookieSyncManager, and stopSync is the call that
 * writes the cookies out, so it ends a sync.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.application.CompanyConfiguration;

/**
 * Copies the stored tokens (MKStorage session_token, access_token, refresh_token) into WebView
 * cookies for the mall host, so the H5 pages share the app's session. Calls chain:
 * from(ctx).removeAll().syncSessionToken().syncAccessToken().syncRefreshToken().
 */
public class CookieSync {
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private final Context context;
    private final CookieManager cookieManager;

    private CookieSync(Context context) {
        this.context = context;
        this.cookieManager = CookieManager.getInstance();
        // Switched on here so every chain starts with the WebView accepting cookies.
        this.cookieManager.setAcceptCookie(true);
    }

    public static CookieSync from(Context context) {
        return new CookieSync(context);
    }

    /**
     * Removes every cookie of the WebView.
     */
    public CookieSync removeAll() {
        // From API 21 removeAllCookies takes the place of the older removeAllCookie; the null
        // callback means no result is reported.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        return this;
    }

    public CookieSync syncSessionToken() {
        return sync(KEY_SESSION_TOKEN);
    }

    public CookieSync syncAccessToken() {
        return sync(KEY_ACCESS_TOKEN);
    }

    public CookieSync syncRefreshToken() {
        return sync(KEY_REFRESH_TOKEN);
    }

    public void startSync() {
        // createInstance has to run before CookieSyncManager.getInstance can be used, and on later
        // calls it returns the existing instance.
        CookieSyncManager.createInstance(context).startSync();
    }

    /**
     * Stops syncing and writes the cookies out.
     */
    public void stopSync() {
        CookieSyncManager.createInstance(context).stopSync();
        // From API 21 flush writes the cookies out; older versions use CookieSyncManager.sync,
        // which relies on the instance made on the line above.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * A token that is not stored (e.g. no access_token when logged out) sets no cookie.
     */
    private CookieSync sync(String key) {
        // An absent key reads as the "" default, so it is skipped the same way as an empty stored
        // value.
        String value = MKStorage.getStringValue(key, "");
        if (!TextUtils.isEmpty(value)) {
            // The cookie is set for the host behind an http scheme as key=value, e.g.
            // session_token=abc; syncing the same key again sets the same cookie name with the new
            // value.
            cookieManager.setCookie("http://" + CompanyConfiguration.getInstance().getHost(), key + "=" + value);
        }
        return this;
    }
}
