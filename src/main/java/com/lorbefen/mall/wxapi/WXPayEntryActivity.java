/*
 * Turns WeChat Pay's answer into a PayInfo with the stored order uid and amount. It then routes
 * the result by whether the pay center is listening, and closes itself after every answer.
 */
package com.lorbefen.mall.wxapi;

import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.share.wechat.WeChatHandleActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The activity WeChat starts with its answer to a WeChat Pay request. The class name and package
 * are where the WeChat SDK looks for it (the application id's wxapi.WXPayEntryActivity extends
 * this one); it takes WeChat's intent as WeChatHandleActivity does. The order uid and amount are
 * the ones the payer stored under "order_uid" and "sum_money" before paying. While the pay center
 * is open (MKStorage "POST_EVENT" true) the result is posted to it as a PayInfo on the EventBus;
 * otherwise a paid order opens the pay result screen and an unpaid one its order detail.
 */
public class WXPayEntryActivity extends WeChatHandleActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored but still reach finish().
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String orderUid = MKStorage.getStringValue("order_uid", "");
            // The amount is stored as text; a missing or unparsable value gives 0.
            long amount = NumberUtil.strToLong(MKStorage.getStringValue("sum_money", "0"));
            PayInfo.Builder builder;
            // Only ERR_OK is a success. A cancel fails with the description "支付取消", and any other
            // code fails without a description.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                builder = PayInfo.success();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                builder = PayInfo.fail().errDesc("支付取消");
            } else {
                builder = PayInfo.fail();
            }
            PayInfo payInfo = builder.orderUid(orderUid).payType(MKPay.PAY_TYPE_WEIXIN).amount(amount).build();
            // The flag is read here but not changed; while it is true, this activity opens no
            // screen.
            if (MKStorage.getBooleanValue("POST_EVENT", false)) {
                EventBus.getDefault().post(payInfo);
            } else if (payInfo.isSuccess()) {
                ActivityUtils.paySuccess(this, payInfo);
            } else {
                OrderDetailActivity.open(this, orderUid, 1);
            }
        }
        // Finishing on every path keeps this entry activity from staying on the back stack.
        finish();
    }
}
