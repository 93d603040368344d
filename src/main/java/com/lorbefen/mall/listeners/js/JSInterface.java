/*
 * Exposes one call method to page JavaScript. Each call builds a fresh handler from the factory
 * and passes it the same raw string, so the handler parses the JSON again.
 */
package com.lorbefen.mall.listeners.js;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorbefen.mall.listeners.js.callback.JSCallback;

public class JSInterface {
    private final Context context;
    private final WebView webView;

    public JSInterface(Context context,WebView webView){
        this.context = context;
        this.webView = webView;
    }
    /**
     * Runs on the WebView's JavaBridge thread rather than the UI thread. BaseJSCallback posts its
     * WebView work back to the UI thread.
     */
    @JavascriptInterface
    public void call(String callBackValue){
        JSCallback callback = JSCallbackFactory.getCallback(context, webView, callBackValue);
        callback.onJSCallback(callBackValue);
    }

}
