/*
 * Adapts WebView's single-value ValueCallback to a key-value callback by pairing each result with
 * the key given at construction.
 */
package com.lorbefen.mall.listeners;

import android.webkit.ValueCallback;

public abstract class ShareValueCallBack implements ValueCallback<String> {

    String key;

    public ShareValueCallBack(String key) {
        this.key = key;
    }

    @Override
    public void onReceiveValue(String value) {
        onReceiveValue(key, value);
    }

    protected abstract void onReceiveValue(String key, String value);
}
