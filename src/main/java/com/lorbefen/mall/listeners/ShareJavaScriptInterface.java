/*
 * Lets page JavaScript hand a key and value to native code through the annotated method.
 */
package com.lorbefen.mall.listeners;

import android.webkit.JavascriptInterface;

public abstract class ShareJavaScriptInterface {
    @JavascriptInterface
    public abstract void onReceiveValue(String key, String value);
}
