/*
 * Fallback for an unknown cmd or unparsable JSON; it only logs an error and sends nothing back to
 * the page.
 */
package com.lorbefen.mall.listeners.js.callback;

import android.util.Log;

/**
 * 参数错误时接口
 * @see com.lorbefen.mall.listeners.js.JSCallbackFactory
 */
public class JSErrorCallback implements JSCallback {

    private static final String TAG = "JSErrorCallback";
    @Override
    public void onJSCallback(String data) {
        Log.e(TAG, "onJSCallback param cmd error");
    }
}
