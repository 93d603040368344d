/*
 * Handles the page's image upload request. It parses the params, registers a broadcast receiver,
 * and asks MediaProxyActivity to take a photo at the requested ratio. When the receiver gets a
 * file path, the file is uploaded with UpLoadPhotoTask while a loading indicator shows, and the
 * url from the response goes to success_callback. A media error, a code other than 10000, a JSON
 * error or a cancelled task goes to failure_callback. The receiver is unregistered after its first
 * result, either a file or an error.
 */
package com.lorbefen.mall.listeners.js.callback;

import android.content.Context;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.lorbefen.mall.activity.BaseFragmentActivity;
import com.lorbefen.mall.activity.MediaProxyActivity;
import com.lorbefen.mall.listeners.js.pojo.JSUploadParam;
import com.lorbefen.mall.receiver.MediaProxyReceiver;
import com.lorbefen.mall.task.UpLoadPhotoTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUploadImgCallback extends BaseJSCallback<JSUploadParam> {
    private MediaProxyReceiver receiver;

    public JSUploadImgCallback(Context context, WebView webView){
       super(context,webView);
    }

    @Override
    public void onJSCallback(String data) {
        // Must come first, since takePhoto below and the later success and failure callbacks all
        // read the parsed param.
        setParam(data);
        IntentFilter filter = new IntentFilter("GET_MEDIA_IN_MEDIA_PROXY_ACTIVITY");
        receiver = new MediaProxyReceiver(new MediaProxyReceiver.OnReceiveFilePathListener() {
            @Override
            public void onReceiveFile(String filePath) {
                uploadImg(filePath);
                unRegisterReceiver();
            }

            @Override
            public void onError(){
                callFailed();
                unRegisterReceiver();
            }

        });
        // Registered before the photo flow starts, so the result broadcast has a receiver waiting
        // when it is sent.
        getContext().registerReceiver(receiver, filter);
        // The ratio comes straight from the page's data object and is passed through unchanged.
        MediaProxyActivity.takePhoto(getContext(), getParam().getData().getRatio());
    }

    private void uploadImg(String filePath){
        // The context must be a BaseFragmentActivity so the loading indicator can be shown and
        // later hidden.
        final BaseFragmentActivity bfa = (BaseFragmentActivity) getContext();
        bfa.showLoading(false);

        UpLoadPhotoTask task = new UpLoadPhotoTask(getContext());
        task.setListener(new UpLoadPhotoTask.onUploadListener() {
            @Override
            public void onPostExecute(JSONObject result,UpLoadPhotoTask upLoadPhotoTask) {
                bfa.hideLoading();
                try {
                    // Only code 10000 counts as success, and then data.url is the single argument
                    // to the success callback. A missing code field throws JSONException, which is
                    // reported as a failure.
                    if(result.getInt("code") == 10000){
                        callSuccess(result.optJSONObject("data").getString("url"));
                    } else {
                        callFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callFailed();
                }
            }

            @Override
            public void onCancelled(JSONObject result,UpLoadPhotoTask upLoadPhotoTask){
                // Hides the indicator before reporting failure, matching the completed path.
                bfa.hideLoading();
                callFailed();
            }
        });
        task.execute(filePath);
    }

    private void unRegisterReceiver() {
        // Guards against a call before onJSCallback has created the receiver.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    protected Class<JSUploadParam> onCast() {
        return JSUploadParam.class;
    }
}
