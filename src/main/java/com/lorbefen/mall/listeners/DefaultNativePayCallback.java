/*
 * Handles the end of a native payment. On success it goes to the payment success flow; otherwise
 * it reopens the order detail for the order uid, passing 10. In both cases it then closes the
 * calling screen if the context is an Activity.
 */
package com.lorbefen.mall.listeners;

import android.app.Activity;
import android.content.Context;

import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.utils.ActivityUtils;

public class DefaultNativePayCallback implements PayCallback {

    @Override
    public void callBack(Context context, PayInfo payInfo) {
        if (payInfo.isSuccess()) {
            ActivityUtils.paySuccess(context, payInfo);
        } else {
            OrderDetailActivity.open(context, payInfo.getOrderUid(), 10);
        }
        if (Activity.class.isInstance(context)) {
            ((Activity) context).finish();
        }
    }
}
