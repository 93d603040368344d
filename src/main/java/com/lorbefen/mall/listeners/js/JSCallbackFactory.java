/*
 * Picks the handler for one JavaScript call by reading the integer cmd field from the JSON param.
 * A cmd of 1 gives the share handler, 2 gives the image upload handler, and any other value gives
 * the error handler. Malformed JSON also yields the error handler, so callers always receive a
 * non-null JSCallback. The factory only chooses the handler; the raw string is passed to it
 * separately.
 */
package com.lorbefen.mall.listeners.js;

import android.content.Context;
import android.webkit.WebView;

import com.lorbefen.mall.listeners.js.callback.JSCallback;
import com.lorbefen.mall.listeners.js.callback.JSErrorCallback;
import com.lorbefen.mall.listeners.js.callback.JSShareCallback;
import com.lorbefen.mall.listeners.js.callback.JSUploadImgCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据传入的cmd返回的值，生成相应的JSCallback对象
 * @see com.lorbefen.mall.listeners.js.callback.JSCallback
 */
public final class JSCallbackFactory {

    public static JSCallback getCallback(Context context,WebView webView,String param) {
        JSCallback callback ;
        try {
            JSONObject json = new JSONObject(param);
            // optInt returns 0 when cmd is absent or cannot be read as a number, so that input
            // falls to the default branch.
            int cmd = json.optInt("cmd");
            switch (cmd){
                case 1: //分享
                    callback = new JSShareCallback(context);
                    break;
                case 2: //上传图片
                    callback = new JSUploadImgCallback(context,webView);
                    break;
                default: //参数错误,cmd非法
                    callback = new JSErrorCallback();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The parse failure is only printed; the error handler then logs once more when it is
            // invoked.
            callback = new JSErrorCallback();
        }
        return callback;
    }
}
