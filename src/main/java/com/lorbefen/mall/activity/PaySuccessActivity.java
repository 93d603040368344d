/*
 * Confirms a finished payment, using the `PayInfo` passed as the "payInfo" extra to show the order
 * uid, the formatted amount and the payment method name. The title-bar back button and the
 * hardware back key both call `back`, which opens the lottery list for lottery orders and the
 * order list otherwise. The order button goes to the order list when it reads "订单列表"; otherwise it
 * opens the lottery list or that order's detail page. When the stored `BizInfo` exists and has the
 * Higo mark, the screen also sets the multi-mall label and asks for the user's auth info. If that
 * info is missing, it shows a dialog that leads to real-name verification.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.constant.OrderType;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.NumberUtil;

public class PaySuccessActivity extends BaseFragmentActivity {

    private TextView orderDetail;

    private TextView backHome;

    /**
     * Read once in `onCreate`; `initView`, `back` and the click handlers all dereference it, so
     * the "payInfo" extra has to be present.
     */
    private PayInfo payInfo;

    /**
     * Still false when `initView` runs, and set only when `BizInfo` carries the Higo mark, so the
     * order button starts out as "订单详情".
     */
    private boolean multiMall;

    /**
     * Created on first need and kept, so repeated calls to `showVerifyDialog` reuse the same
     * dialog.
     */
    private MarketingRuleDialog mVerifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        // `initView` must come first: it assigns `orderDetail` and `backHome`, which
        // `initListener` attaches handlers to and the `BizInfo` branch relabels.
        initView();
        initListener();

        BizInfo bizInfo = MKStorage.getBizInfo();

        // Without stored biz info or the Higo mark, no auth check runs and `multiMall` stays
        // false.
        if (bizInfo != null && bizInfo.peekIsHigoMark()) {
            getAuthInfo();
            multiMall = bizInfo.isMultiMall();
            // Relabels the button because `initView` set the label while `multiMall` still held
            // its default of false.
            orderDetail.setText(multiMall ? "订单列表" : "订单详情");
        }

    }

    private void initView() {
        orderDetail = (TextView) findViewById(R.id.pay_success_order);
        orderDetail.setText(multiMall ? "订单列表" : "订单详情");
        backHome = (TextView) findViewById(R.id.pay_success_back_home);

        TextView payMoney = (TextView) findViewById(R.id.pay_money);
        TextView payType = (TextView) findViewById(R.id.pay_type);
        TextView order_uid = (TextView) findViewById(R.id.order_uid);
        order_uid.setText("订单号：" + payInfo.getOrderUid());
        payMoney.setText("付款金额：\uFFE5" + NumberUtil.getFormatPrice(payInfo.getAmount()) + "元");
        payType.setText("付款方式：" + MKPay.getPayName(payInfo.getPayType()));

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                back();
            }
        });
    }

    private void back() {
        // The same lottery-versus-normal choice is repeated in the order button handler, so the
        // two paths change together.
        boolean isLotteryOrder = OrderType.isLotteryOrder(payInfo.getOrderType());
        if(isLotteryOrder){
            MyLotteryAct.open(this);
        } else {
            MyOrderActivity.sendOrder(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // After routing through `back`, the key event still goes on to the superclass's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("all")
    private void initListener() {
        orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the label currently shown, which reads "订单列表" only when the last
                // assignment found `multiMall` true.
                if (orderDetail.getText().toString().equals("订单列表")) {
                    MyOrderActivity.sendOrder(PaySuccessActivity.this);
                } else {
                    boolean isLotteryOrder = OrderType.isLotteryOrder(payInfo.getOrderType());
                    if(isLotteryOrder){
                        MyLotteryAct.open(PaySuccessActivity.this);
                    } else {
                        OrderDetailActivity.open(PaySuccessActivity.this, payInfo.getOrderUid(), 2);
                    }
                }
            }
        });

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the home screen with no flags and does not finish this activity.
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取用户认证信息
     */
    private void getAuthInfo() {
        MKUserCenter.getUserAuthInfo(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKAuthInfoResponse response = (MKAuthInfoResponse) baseObject;
                MKAuthInfoResponse.AuthInfoClass authInfoClass = response.getData();
                // A missing data object and a missing `auth_info` both count as unverified.
                boolean shouldAuth = authInfoClass == null || authInfoClass.getAuth_info() == null;
                if (shouldAuth) {
                    showVerifyDialog();
                }
            }

            // Failures and errors are ignored, so no prompt appears when the auth lookup does not
            // succeed.
            @Override
            public void onFail(MKBaseObject baseObject) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 实名认证提示
     */
    private void showVerifyDialog() {
        if (mVerifyDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.content_verify_alarm, null);
            mVerifyDialog = new MarketingRuleDialog(this, "", view, R.drawable.alarm_round_icon);
            // The user can only close the prompt through its own controls, not by tapping outside
            // it.
            mVerifyDialog.setCanceledOnTouchOutside(false);
            mVerifyDialog.setConfirmText("马上进行实名认证");
            mVerifyDialog.setListener(new MarketingRuleDialog.OnConfirmListener() {
                @Override
                public void onConfirmOk() {
                    Intent intent = VerifyActivity.makeIntent(PaySuccessActivity.this);
                    startActivity(intent);
                }
            });
        }
        mVerifyDialog.show();
    }
}
