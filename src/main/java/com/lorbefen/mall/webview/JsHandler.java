/*
 * Bridges a WebView page and native page sharing through JSON messages. init stores the WebView
 * and injects a script that defines a page object whose sharePage function reads four input values
 * by element id and hands them to window.prompt as a JSON string. sharePage() calls that page
 * function, and handle parses such a message, fills a missing title or URL from the WebView and
 * passes the result to onSharePage. init or setmWebView must run before handle, since handle reads
 * the stored WebView.
 */
package com.lorbefen.mall.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsHandler {
    public static final String JS_OBJ_NAME = "mkFunction";
    /**
     * Any element that is missing leaves its field as an empty string, so the message always
     * carries all four keys.
     */
    public static final String JS_SCRIPT_INIT = ""+
    "var "+JS_OBJ_NAME+" = new Object();\n"+
    JS_OBJ_NAME+".sharePage = function(){\n"+
    "    var title = \"\";\n"+
    "    var image = \"\";\n"+
    "    var url = \"\";\n"+
    "    var desc = \"\";\n"+
    "\n"+
    "    var element;\n"+
    "    element = document.getElementById(\"app-share-title\");\n"+
    "    if(element != null){\n"+
    "        title = element.value;\n"+
    "    }\n"+
    "    element = document.getElementById(\"app-share-image\");\n"+
    "    if(element != null){\n"+
    "        image = element.value;\n"+
    "    }\n"+
    "    element = document.getElementById(\"app-share-url\");\n"+
    "    if(element != null){\n"+
    "        url = element.value;\n"+
    "    }\n"+
    "    element = document.getElementById(\"app-share-desc\");\n"+
    "    if(element != null){\n"+
    "        desc = element.value;\n"+
    "    }\n"+
    "\n"+
    "    window.prompt(\n"+
    "        JSON.stringify(\n"+
    "            {\n"+
    "                \"function\":\"sharePage\",\n"+
    "                \"param\":{\n"+
    "                            \"title\":title,\n"+
    "                            \"image\":image,\n"+
    "                            \"url\":url,\n"+
    "                            \"desc\":desc\n"+
    "                        }\n"+
    "            }\n"+
    "        )\n"+
    "    );\n"+
    "}";

    private WebView mWebView;

    /**
     * Returns true for any sharePage message, even when a toast is shown instead of sharing.
     * Returns false for other function names and for malformed JSON, including a missing
     * "function" or "param" key.
     */
    public boolean handle(String message){

        boolean bHandled = true; //已处理

        try{
            JSONObject json = new JSONObject(message);

            if(JsHandler.getFunctionName(json).equals("sharePage")){
                ShareInfo shareInfo = JSONUtil.parseModel(json.getString("param"), ShareInfo.class);
                // The page title and URL are used only as fallbacks; the checks that follow decide
                // whether sharing proceeds.
                if(TextUtils.isEmpty(shareInfo.getTitle())) shareInfo.setTitle(mWebView.getTitle());
                if(TextUtils.isEmpty(shareInfo.getUrl())) shareInfo.setUrl(mWebView.getUrl());
                // The title is checked before the URL, so at most one toast is shown.
                if(TextUtils.isEmpty(shareInfo.getTitle())){
                    UIUtil.toast(mWebView.getContext(), "无法获取分享标题");
                }else if(TextUtils.isEmpty(shareInfo.getUrl())){
                    UIUtil.toast(mWebView.getContext(), "无法获取分享链接");
                }else{
                    this.onSharePage(shareInfo);
                }
            }else{
                bHandled = false;
            }
        }catch(JSONException ex){
            return false; //处理不了
        }

        return bHandled;
    }

    public void init(WebView webView){
        mWebView = webView;
        // The script runs in whatever page is currently loaded, so the page object exists only
        // after this call.
        webView.loadUrl("javascript:"+JS_SCRIPT_INIT);
    }

    public void sharePage(){
        // Does nothing before a WebView is set.
        if(mWebView != null) mWebView.loadUrl("javascript:"+JS_OBJ_NAME+".sharePage()");
    }

    /**
     * Empty hook; a subclass overrides it to share, and it gets a title and URL that are never
     * empty.
     */
    public void onSharePage(ShareInfo shareInfo){
    }



    public static class ShareInfo{
        private String title;
        private String image;
        private String url;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Throws JSONException when the key is absent, which handle turns into a false result.
     */
    public static String getFunctionName(JSONObject json) throws JSONException{
        String functionName = json.getString("function");
        return functionName;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }
}
