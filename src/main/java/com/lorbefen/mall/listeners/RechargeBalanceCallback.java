/*
 * After a balance recharge, closes the calling Activity only on success and always toasts errDesc,
 * so a failed recharge keeps the user on the screen.
 */
package com.lorbefen.mall.listeners;

import android.app.Activity;
import android.content.Context;

import com.brilelia.lib.utils.UIUtil;

public class RechargeBalanceCallback implements PayCallback {
    @Override
    public void callBack(Context context, PayInfo payInfo) {
        if (payInfo.isSuccess() && Activity.class.isInstance(context)) {
            Activity activity = (Activity) context;
            activity.finish();
        }
        UIUtil.toast(context, payInfo.errDesc);
    }
}
