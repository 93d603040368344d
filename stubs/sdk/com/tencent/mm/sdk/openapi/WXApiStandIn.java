// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk) and the WeChat app behind it:
// the IWXAPI that WXAPIFactory hands out. Not a class of the real SDK.
//
// sendReq plays the WeChat app: it answers at once by starting the calling app's entry activity, as
// WeChat does, i.e. <package>.wxapi.WXEntryActivity for sign-in and share and
// <package>.wxapi.WXPayEntryActivity for a payment, with the answer in the Intent extras
// (BaseResp.toBundle). handleIntent decodes those extras back into the answer and hands it to
// IWXAPIEventHandler.onResp.
//
// Answers: a sign-in is cancelled, a share is cancelled and a payment is cancelled (unpaid), unless a
// test sets otherwise first through the static setters below. A setting stays until changed.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {

    private static final String TAG = "WXApiStandIn";

    private static volatile String signInCode = null;
    private static volatile int shareErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static volatile int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** Test hook: the auth code a sign-in answers with (ERR_OK); null makes it answer cancelled. */
    public static void setSignInCode(String code) {
        signInCode = code;
    }

    /** Test hook: the errCode a share answers with (BaseResp.ErrCode.*). */
    public static void setShareErrCode(int errCode) {
        shareErrCode = errCode;
    }

    /** Test hook: the errCode a payment answers with (BaseResp.ErrCode.*; ERR_OK means paid). */
    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entry;
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = new SendAuth.Resp();
                String code = signInCode;
                if (code != null) {
                    authResp.errCode = BaseResp.ErrCode.ERR_OK;
                    authResp.code = code;
                } else {
                    authResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                }
                resp = authResp;
                entry = "WXEntryActivity";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                resp.errCode = shareErrCode;
                entry = "WXEntryActivity";
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                resp.errCode = payErrCode;
                entry = "WXPayEntryActivity";
                break;
            default:
                return false;
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi." + entry);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "answering command " + req.getType() + " with errCode " + resp.errCode + " to " + entry);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey("_wxapi_command_type")) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
