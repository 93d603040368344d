package com.brilelia.lib.share.sina;

import android.util.Log;

import com.brilelia.lib.share.IShare;
import com.brilelia.lib.share.listener.OnShareListener;
import com.brilelia.lib.share.model.ShareContent;

/**
 * Weibo share. No Weibo SDK is bundled, so every share answers onFailed.
 */
public class SinaShare implements IShare {

    private static final String TAG = "SinaShare";

    @Override
    public void share(ShareContent content, OnShareListener listener) {
        Log.w(TAG, "no Weibo SDK, share failed");
        listener.onFailed();
    }
}
