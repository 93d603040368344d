/*
 * Thin wrapper over the JPush alias call. It turns a null alias into an empty one and reports
 * through the alias callback that PushService shares.
 */
package com.lorbefen.mall.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUtil {

    /**
     * Sets the push alias of this device ("" clears it).
     */
    public static void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, alias == null ? "" : alias, PushService.mAliasCallback);
    }
}
