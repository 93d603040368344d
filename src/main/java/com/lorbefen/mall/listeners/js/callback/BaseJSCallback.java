/*
 * Base for JS handlers that report results to the page. setParam parses the raw call into the
 * subclass's parameter type, which onCast names. callSuccess or callFailed then load a javascript:
 * URL that binds the callback expression named in that param and calls it with the quoted
 * arguments. Both read param, so setParam must run first, and the context must be an Activity
 * because results are posted to its UI thread.
 */
package com.lorbefen.mall.listeners.js.callback;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lorbefen.mall.listeners.js.pojo.JSCallParam;

import java.text.MessageFormat;

/**
 * <p>不同的js api 的处理基类</p>
 * <p>{@link BaseJSCallback#callSuccess(String...)} 调用成功时回调success_callback</p>
 * <p>{@link BaseJSCallback#callFailed(String...)} 调用失败时回调failure_callback</p>
 * @param <T> 每个接口定义的接受参数类型
 * @see com.lorbefen.mall.listeners.js.callback.JSCallback
 * @see JSCallback#onJSCallback(String)
 */
public abstract class BaseJSCallback<T extends JSCallParam> implements JSCallback{
    /**
     * Slot {0} receives the callback text from the param unchanged, and slot {1} receives join's
     * output. For example, callback onOk with argument a"b gives javascript:var callback = onOk;
     * callback("a\"b");
     */
    private final String callbackTemplate = "javascript:var callback = {0}; callback({1});";
    private final Context context;
    private final WebView webView;
    private  T param;

    public BaseJSCallback(Context context,WebView webView){
        this.context = context;
        this.webView = webView;
    }

    /**
     * Posted to the UI thread because WebView.loadUrl must run there, while JavaScript calls
     * arrive on another thread.
     */
    protected void callSuccess(final String... params){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(MessageFormat.format(callbackTemplate,
                        param.getSuccess_callback(), join(params)));
            }
        });
    }

    protected abstract Class<T> onCast();

    protected void callFailed(final String... params){
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(MessageFormat.format(callbackTemplate,
                        param.getFailure_callback(), join(params)));
            }
        });
    }

    public void setParam(String callValue){
        // Unchecked cast of what parseModel returns for the onCast class; each call replaces any
        // earlier param.
        this.param = (T) JSCallParam.parseModel(callValue, onCast());
    }

    public T getParam(){
        return  param;
    }

    public Context getContext() {
        return context;
    }

    public WebView getWebView() {
        return webView;
    }

    // 拼成JS字符串参数列表，转义反斜杠和双引号
    private String join(String... args) {
        // With null or zero arguments this stays empty, so the page callback is invoked with no
        // arguments.
        String result = "";
        if (args != null && args.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled: a\b"c becomes "a\\b\"c". String.valueOf turns a null element into
                // the text null.
                String arg = String.valueOf(args[i]).replace("\\", "\\\\").replace("\"", "\\\"");
                sb.append("\"").append(arg).append("\"");
            }
            result = sb.toString();
        }
        return result;
    }
}
