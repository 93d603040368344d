/*
 * Receives WeChat's callback intent and hands it to the SDK's handleIntent, then routes the answer
 * by command type to WeChatLogin.onResp or WeChatShare.onResp, whose static pending listeners were
 * set when the request went out. Every path ends in finish, whether the intent was handled, was a
 * request, or was an unknown answer.
 */
package com.brilelia.lib.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilelia.lib.share.PlatformConfig;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat starts with its answer to a sign-in or a share. The app's
 * &lt;applicationId&gt;.wxapi.WXEntryActivity extends it. The sign-in code goes to the pending
 * OnLoginListener, a share result to the pending OnShareListener; then the activity finishes.
 */
public class WeChatHandleActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat config must be set in PlatformConfig before WeChat calls back, since
        // getWeChatConfig() is used here without a null check.
        api = WXAPIFactory.createWXAPI(this, PlatformConfig.getInstance().getWeChatConfig().getAppId());
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when this activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // The cast relies on COMMAND_SENDAUTH answers being SendAuth.Resp.
                WeChatLogin.onResp((SendAuth.Resp) resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                WeChatShare.onResp(resp);
                break;
            default:
                break;
        }
        // Finishing after every answer keeps this activity from staying on screen once WeChat
        // returns.
        finish();
    }
}
