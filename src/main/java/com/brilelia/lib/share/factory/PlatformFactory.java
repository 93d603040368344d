/*
 * Turns a Platform into the object that does its work. createLogin gives a WeChatLogin for
 * WE_CHAT, and createShare gives a WeChatShare set to the chat or the Moments scene, or else a
 * SinaShare.
 */
package com.brilelia.lib.share.factory;

import android.app.Activity;
import android.content.Context;

import com.brilelia.lib.share.ILogin;
import com.brilelia.lib.share.IShare;
import com.brilelia.lib.share.constant.Platform;
import com.brilelia.lib.share.sina.SinaShare;
import com.brilelia.lib.share.wechat.WeChatLogin;
import com.brilelia.lib.share.wechat.WeChatShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class PlatformFactory {

    /**
     * Only WeChat sign-in exists; any other platform gives null.
     */
    public static ILogin createLogin(Activity activity, Platform platform) {
        if (platform == Platform.WE_CHAT) {
            return new WeChatLogin(activity);
        }
        return null;
    }

    public static IShare createShare(Context context, Platform platform) {
        // Every value outside the two WeChat cases, SINA included, falls to the default; a null
        // platform throws NullPointerException from the switch itself.
        switch (platform) {
            case WE_CHAT:
                return new WeChatShare(context, SendMessageToWX.Req.WXSceneSession);
            case WE_CHAT_TIME_LINE:
                return new WeChatShare(context, SendMessageToWX.Req.WXSceneTimeline);
            default:
                return new SinaShare();
        }
    }
}
