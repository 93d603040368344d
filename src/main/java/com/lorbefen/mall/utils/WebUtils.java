/*
 * Sets up a WebView's storage and cache mode from the connection state at the moment it is called.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView settings shared by the in-app web pages.
 */
public class WebUtils {

    /**
     * Turns on DOM storage, the web database and the HTTP cache. Without a network connection
     * pages come from the cache where it has them.
     */
    public static void enableCache(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // Offline, a cached page is used even when it has expired, and the network is tried
            // only if nothing is cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }
}
