/*
 * Starts a WeChat sign-in and keeps its listener in a static field until WeChatHandleActivity
 * passes the answer to onResp, which maps the SDK error code to onSuccess with the code, onCancel
 * or onFailed.
 */
package com.brilelia.lib.share.wechat;

import android.app.Activity;

import com.brilelia.lib.share.ILogin;
import com.brilelia.lib.share.PlatformConfig;
import com.brilelia.lib.share.listener.OnLoginListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in. WeChat answers through the app's wxapi.WXEntryActivity (a WeChatHandleActivity),
 * which hands the answer to onResp; the listener of the latest login waits for it here.
 */
public class WeChatLogin implements ILogin {

    /**
     * Static because the answer arrives in another activity; only one login waits at a time, so a
     * second login before an answer replaces the first listener, which then never hears back.
     */
    private static OnLoginListener pendingListener;

    private final Activity activity;

    public WeChatLogin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void login(OnLoginListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.getInstance().getWeChatConfig().getAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Set before sending and cleared if sendReq returns false, so a failed send reports
        // onFailed at once and leaves nothing pending.
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onFailed();
        }
    }

    static void onResp(SendAuth.Resp resp) {
        OnLoginListener listener = pendingListener;
        // Cleared before dispatch so each answer reaches the listener at most once; an answer with
        // nothing pending is dropped.
        pendingListener = null;
        if (listener == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                listener.onSuccess(resp.code);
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
