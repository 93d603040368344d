/*
 * Builds a WeChat web-page message from a ShareContent, with a JPEG thumbnail made from the local
 * image file, and sends it to the scene chosen at construction. Its listener waits in a static
 * field until WeChatHandleActivity hands the SDK answer to onResp, which clears it and maps the
 * error code to the listener.
 */
package com.brilelia.lib.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brilelia.lib.share.IShare;
import com.brilelia.lib.share.PlatformConfig;
import com.brilelia.lib.share.listener.OnShareListener;
import com.brilelia.lib.share.model.ShareContent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page link to a WeChat chat or to Moments (the scene). WeChat answers through the app's
 * wxapi.WXEntryActivity (a WeChatHandleActivity), which hands the answer to onResp; the listener of the
 * latest share waits for it here.
 */
public class WeChatShare implements IShare {

    /**
     * Thumbnail edge in pixels; the image is stretched to 150 by 150 whatever its aspect ratio, so
     * a 300x150 picture is squashed to half its width.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Only one share pending at a time; a new share before the answer replaces the earlier
     * listener.
     */
    private static OnShareListener pendingListener;

    private final Context context;
    private final int scene;

    public WeChatShare(Context context, int scene) {
        this.context = context;
        this.scene = scene;
    }

    @Override
    public void share(ShareContent content, OnShareListener listener) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.getTitle();
        message.description = content.getText();
        // An empty path, or a file that BitmapFactory can't decode (decodeFile returns null),
        // sends the message without thumbData instead of failing.
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            Bitmap image = BitmapFactory.decodeFile(content.getImageUrl());
            if (image != null) {
                Bitmap thumb = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                message.thumbData = out.toByteArray();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;

        IWXAPI api = WXAPIFactory.createWXAPI(context, PlatformConfig.getInstance().getWeChatConfig().getAppId());
        pendingListener = listener;
        // A false sendReq means the request never left, so the pending listener is dropped and
        // onFailed fires at once.
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onFailed();
        }
    }

    static void onResp(BaseResp resp) {
        OnShareListener listener = pendingListener;
        // Taken and cleared first so one answer reaches the listener at most once; with nothing
        // pending the answer is ignored.
        pendingListener = null;
        if (listener == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                listener.onSuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onCancel();
                break;
            default:
                listener.onFailed();
                break;
        }
    }
}
