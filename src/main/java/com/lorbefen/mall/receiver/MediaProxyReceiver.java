/*
 * Broadcast receiver that passes the "filePath" string extra to the listener given at
 * construction. A null or empty path is reported through onError instead, and when there is no
 * listener the broadcast is ignored.
 */
package com.lorbefen.mall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MediaProxyReceiver extends BroadcastReceiver {

    public static final String GET_MEDIA_IN_MEDIA_PROXY_ACTIVITY = "GET_MEDIA_IN_MEDIA_PROXY_ACTIVITY";
    public static final String FILE_PATH                          = "filePath";

    /**
     * This field is public and mutable, so it can be replaced after construction; setting it to
     * null drops every later broadcast.
     */
    public OnReceiveFilePathListener listener;
    public MediaProxyReceiver(OnReceiveFilePathListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String filePath = intent.getStringExtra(FILE_PATH);
        if(listener != null) {
            if (!TextUtils.isEmpty(filePath)) {
                listener.onReceiveFile(filePath);
            } else {
                listener.onError();
            }
        }
    }

    public interface OnReceiveFilePathListener {
        void onReceiveFile(String filePath);
        void onError();
    }

}
