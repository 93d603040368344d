/*
 * Lets the user pay for an existing order with one of several channels and reports the result to a
 * PayCallback as a PayInfo. Order id, amount and callback come from one of two places: the query
 * string of a VIEW intent (the wap path, where the success and fail URLs are wrapped in a
 * WapPayCallback) or the extras set by start or startForResult. A click first records the chosen
 * channel with updatePayment, then getPayment fetches that channel's parameters and launches the
 * matching SDK. SDK listeners, onActivityResult and the event bus all end in onEventMainThread.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sumpay.sumpay.plugin.util.Log;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.listeners.PayCallback;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.listeners.WapPayCallback;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MarketingPayCenterActivity extends BaseFragmentActivity {

    /**
     * The wap path reads order_uid, success_url and fail_url from the URI through these keys, and
     * reads the amount through the literal "pay_amount".
     */
    private final static String KEY_ORDER_UID = "order_uid";
    private final static String KEY_PAY_AMOUNT = "pay_amount";
    private final static String KEY_PAY_CALLBACK = "payCallback";
    /**
     * Stored in MKStorage as true in onCreate and reset to false in onDestroy, so it is true while
     * an instance of this screen exists.
     */
    private final static String KEY_POST_EVENT = "POST_EVENT";
    private final static String KEY_SUCCESS_URL = "success_url";
    private final static String KEY_FAIL_URL = "fail_url";
    /**
     * Only start() puts this extra; startForResult leaves it out, so the flag reads false and the
     * balance row stays hidden.
     */
    private final static String KEY_SHOW_BALANCE_PAY = "SHOW_BALANCE_PAY";

    @ViewInject(R.id.alipay_layout)
    RelativeLayout alipay_layout;

    @ViewInject(R.id.weixin_layout)
    RelativeLayout   weixin_layout;

    @ViewInject(R.id.union_pay_layout)
    RelativeLayout   union_layout;

    @ViewInject(R.id.sumpay_layout)
    RelativeLayout   sumpay_layout;

    @ViewInject(R.id.balance_layout)
    RelativeLayout   balanceLay;

    @ViewInject(R.id.payAmount)
    TextView payAmount;

    @ViewInject(R.id.balance)
    TextView balance;

    /**
     * Time in ms of the last accepted click. It starts at 0, so the first click always passes the
     * 500 ms gap check in updatePay.
     */
    private long lastClick;
    /**
     * Starts as the caller's amount and is replaced by the server's pay_amount once getPayment
     * succeeds. It is shown in payAmount and stamped on every PayInfo.
     */
    private long lPayAmount;
    private PayCallback payCallback;
    private String orderUid;
    private boolean isShowBalanceLay;
    /**
     * Copy of the wealth account of type 1 from getMyWealth. It stays null on the wap path or when
     * no such account is returned.
     */
    MKWealth balanceWealth;
    /**
     * True only when the screen was opened by a VIEW intent that carried a data URI; it suppresses
     * the wealth query and the balance row.
     */
    private boolean isWap;

    /**
     * Fragment entry point using request code 9527. No balance flag is passed, so balance payment
     * is never offered from here.
     */
    public static void startForResult(Fragment context, String orderUid, long payAmount, PayCallback payCallback) {
        Intent intent = new Intent(context.getActivity(), MarketingPayCenterActivity.class);
        intent.putExtra(KEY_ORDER_UID, orderUid);
        intent.putExtra(KEY_PAY_AMOUNT, payAmount);
        intent.putExtra(KEY_PAY_CALLBACK, payCallback);
        context.startActivityForResult(intent, 9527);
    }

    /**
     * Context entry point with no result. showBanlancePay only permits the balance row; setupView
     * still hides it when the balance is too small.
     */
    public static void start(Context context, String orderUid, long payAmount, PayCallback payCallback, boolean showBanlancePay) {
        Intent intent = new Intent(context, MarketingPayCenterActivity.class);
        intent.putExtra(KEY_ORDER_UID, orderUid);
        intent.putExtra(KEY_PAY_AMOUNT, payAmount);
        intent.putExtra(KEY_PAY_CALLBACK, payCallback);
        intent.putExtra(KEY_SHOW_BALANCE_PAY, showBanlancePay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing_pay_center);
        InjectUtils.injectViews(this);
        // The flag is set before registering with the event bus and reset before unregistering in
        // onDestroy, so it spans the whole registration.
        MKStorage.setBooleanValue(KEY_POST_EVENT, true);
        initEventBus(this);

        Intent intent = getIntent();
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            // A VIEW intent without data leaves orderUid null, the amount 0 and payCallback null,
            // so onEventMainThread then has no callback to run.
            if(uri != null) {
                isWap = true;
                orderUid = uri.getQueryParameter(KEY_ORDER_UID);
                WapPayCallback callback = new WapPayCallback();
                try {
                    // getQueryParameter already decodes once; this applies a second URL decode to
                    // each URL before it goes into the WapPayCallback.
                    callback.setSuccessUrl(URLDecoder.decode(uri.getQueryParameter(KEY_SUCCESS_URL), "utf-8"));
                    callback.setFailUrl(URLDecoder.decode(uri.getQueryParameter(KEY_FAIL_URL), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                payCallback = callback;
                try{
                    // A missing or non-numeric pay_amount throws NumberFormatException, which is
                    // logged, and the amount stays 0. For example, pay_amount=1990 gives 1990.
                    lPayAmount = Long.parseLong(uri.getQueryParameter("pay_amount"));
                }catch (NumberFormatException e){
                    L.e(getClass(), "查询Url携带参数失败---payAmount---"+e.getMessage());
                }
            }
        } else {
            isWap = false;
            orderUid = intent.getStringExtra(KEY_ORDER_UID);
            lPayAmount = intent.getLongExtra(KEY_PAY_AMOUNT, 0);
            // Null if the caller passed no callback; every result is then dropped in
            // onEventMainThread.
            payCallback = (PayCallback) intent.getSerializableExtra(KEY_PAY_CALLBACK);
        }

        // Channel rows are shown or hidden from CompanyConfiguration, and sumpay from a boolean
        // resource. A GONE row keeps its listener but cannot be clicked.
        int aliVisibility = CompanyConfiguration.getInstance().isAlipaySupport() ? View.VISIBLE : View.GONE;
        int wxVisibility = CompanyConfiguration.getInstance().isWxpaySupport() ? View.VISIBLE : View.GONE;
        int unionVisibility = CompanyConfiguration.getInstance().isUnionpaySupport() ? View.VISIBLE
            : View.GONE;
        alipay_layout.setVisibility(aliVisibility);
        weixin_layout.setVisibility(wxVisibility);
        union_layout.setVisibility(unionVisibility);
        sumpay_layout.setVisibility(getResources().getBoolean(R.bool.sumPaySupport) ? View.VISIBLE : View.GONE);

        // Read from the intent on both paths; an intent without the extra defaults to false.
        isShowBalanceLay = getIntent().getBooleanExtra(KEY_SHOW_BALANCE_PAY, false);
        ViewUtils.setVisibility(balanceLay, isShowBalanceLay);

        // One listener serves every row and tells the channels apart by view id.
        OnPayClickListener listener = new OnPayClickListener();
        alipay_layout.setOnClickListener(listener);
        weixin_layout.setOnClickListener(listener);
        sumpay_layout.setOnClickListener(listener);
        union_layout.setOnClickListener(listener);
        balanceLay.setOnClickListener(listener);

        // This first display uses the caller's amount; pay() overwrites it with the server amount.
        payAmount.setText(NumberUtil.getFormatPrice(lPayAmount));

        // Wealth is only fetched off the wap path, so there setupView never runs and balanceWealth
        // stays null.
        if (!isWap) {
            wealthEnable();
        }

    }

    /**
     * Fetches the user's wealth accounts and hands them to setupView. onFail does nothing, which
     * leaves the balance row as onCreate set it; onError only shows a toast.
     */
    private void wealthEnable() {

        MKUserCenter.getMyWealth(1, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKWealthResponse response = (MKWealthResponse) baseObject;
                setupView(response);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
            }

            @Override
            public void onError() {
                UIUtil.toast(MarketingPayCenterActivity.this, getString(R.string.http_error));
            }
        });

    }


    class OnPayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts as Alipay, so an id that matches no case pays with Alipay.
            int payType = MKPay.PAY_TYPE_ALIPAY;
            switch (v.getId()) {
                case R.id.weixin_layout:
                    payType = MKPay.PAY_TYPE_WEIXIN;
                    break;
                case R.id.alipay_layout:
                    payType = MKPay.PAY_TYPE_ALIPAY;
                    break;
                case R.id.sumpay_layout:
                    payType = MKPay.PAY_TYPE_SUMPAY;
                    break;
                case R.id.union_pay_layout:
                    payType = MKPay.PAY_TYPE_UNIONPAY;
                    break;
                case R.id.balance_layout:
                    // A selected balance row is refused with a "余额不足" toast, and no request is
                    // sent.
                    if (v.isSelected()) {
                        UIUtil.toast(MarketingPayCenterActivity.this, "余额不足");
                        return;
                    }
                    payType = MKPay.PAY_TYPE_BALANCE;
                    break;
            }
            updatePay(payType);
        }
    }
    /**
     * Drops clicks that come less than 500 ms after the last accepted one. For example, clicks at
     * 1000, 1300 and 1600 ms: 1300 is dropped (gap 300) and 1600 passes (gap 600 from 1000).
     * lastClick only moves on accepted clicks.
     */
    private void updatePay(final int payType) {

        long clickTime = System.currentTimeMillis();

        if (clickTime - lastClick >= 500) {//大于500ms去请求

            lastClick = clickTime;
        } else {
            return;
        }

        // On success the loading state is not hidden here; pay() shows it again and hides it in
        // its own callbacks.
        showLoading(false);

        // The channel must be recorded on the order before its parameters are requested. The type
        // is sent as its decimal string.
        MKOrderCenter.updatePayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                pay(payType);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(MarketingPayCenterActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(MarketingPayCenterActivity.this, getString(R.string.http_error));
            }
        });
    }

    /**
     * Requests the final amount and the channel parameters, then starts the SDK that matches
     * payType.
     */
    private void pay(final int payType) {

        showLoading(false);

        MKOrderCenter.getPayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKPaymentResponse paymentResponse = (MKPaymentResponse) baseObject;
                // The server's amount replaces the local one before any result is reported, so
                // callbacks receive the amount actually charged.
                lPayAmount = paymentResponse.getData().getPay_amount();
                payAmount.setText(NumberUtil.getFormatPrice(lPayAmount));

                // Loading is hidden before the SDK starts, so it is not left showing while the
                // external payment UI is open.
                hideLoading();

                // Cases compare payType to literal numbers. A value with no case hides the loading
                // and launches nothing.
                switch (payType) {
                    case 2:
                        MKPay.weixinPay(MarketingPayCenterActivity.this, paymentResponse.getData().getParams(),
                            getString(R.string.wx_app_id));
                        break;
                    case 1: {

                        // Alipay starts only when both params and its param field are present;
                        // otherwise nothing happens and no PayInfo is sent.
                        if (paymentResponse.getData().getParams() != null && paymentResponse.getData().getParams().getParam() != null) {
                            MKPay.aliPay(MarketingPayCenterActivity.this, paymentResponse.getData().getParams().getParam(),
                                    new MKPay.PayServiceListener() {
                                        @Override
                                        public void onSuccess(PayResult payResult) {
                                            // Alipay results are passed straight to
                                            // onEventMainThread rather than through the event bus.
                                            MarketingPayCenterActivity.this.onEventMainThread(PayInfo.success().payType(MKPay.PAY_TYPE_ALIPAY).build());
                                        }

                                        @Override
                                        public void onFail(PayResult payResult) {
                                            MarketingPayCenterActivity.this.onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_ALIPAY).build());
                                        }
                                    });
                        }
                    }
                    break;

                    case 3: {
                        // The union pay result comes back through onActivityResult as the
                        // "pay_result" extra.
                        MKPay.unionPay(MarketingPayCenterActivity.this, paymentResponse.getData().getParams().getTn(),
                            "00");
                    }
                    break;


                    case 9: {
                        // Balance payment reports success as soon as getPayment succeeds; no
                        // external SDK is involved.
                        MarketingPayCenterActivity.this.onEventMainThread(PayInfo.success().payType(MKPay.PAY_TYPE_BALANCE).build());
                    }
                    break;

                    case 7:
                        // The sumpay result comes back through onActivityResult with request code
                        // 37753.
                        MKPay.sumPay(MarketingPayCenterActivity.this, paymentResponse.getData().getParams());
                        break;
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {

                hideLoading();

                UIUtil.toast(MarketingPayCenterActivity.this, baseObject.getMsg());

            }

            @Override
            public void onError() {

                hideLoading();

                UIUtil.toast(MarketingPayCenterActivity.this, getString(R.string.http_error));

            }
        });

    }

    /**
     * Every result path ends here; it is public under this name so the event bus registered in
     * onCreate can also deliver PayInfo to it. It stamps the order uid and the latest amount,
     * toasts errDesc, and then passes this activity and the info to the callback.
     */
    public void onEventMainThread(PayInfo info) {
        if (payCallback != null) {
            info.setOrderUid(orderUid);
            info.setAmount(lPayAmount);
            UIUtil.toast(this, info.errDesc);
            payCallback.callBack(this, info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This block runs for any request code whose result carries pay_result. Values are
        // compared ignoring case; anything other than success, fail or cancel is ignored.
        if (data != null) {
            String union_result = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(union_result)) {
                if (union_result.equalsIgnoreCase("success")) {
                    onEventMainThread(PayInfo.success().payType(MKPay.PAY_TYPE_UNIONPAY).build());
                } else if (union_result.equalsIgnoreCase("fail")) {
                    onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_UNIONPAY).build());
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    onEventMainThread(
                        PayInfo.fail().payType(MKPay.PAY_TYPE_UNIONPAY).errDesc("支付取消").build());
                }
            }
        }

        // sumpay plugin request and result codes
        if (requestCode == 37753) {
            // Each listed result code produces a PayInfo with its own errDesc, which
            // onEventMainThread then toasts. Codes not listed produce no report.
            if (34953 == resultCode) {
                Log.LogI("取消支付！");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("支付取消").build());
            } else if (39321 == resultCode) {
                Log.LogI("支付失败！");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("支付失败").build());
            } else if (34952 == resultCode) {
                Log.LogI("支付成功！");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("支付结果未知").build());
            } else if (39320 == resultCode) {
                Log.LogI("支付结果未知！");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("支付结果未知").build());
            } else if (34960 == resultCode) {
                Log.LogI("错误的参数调用");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("错误的参数调用").build());
            } else if (34962 == resultCode) {
                Log.LogI("商户签名验签失败");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("商户签名验签失败").build());
            } else if (34963 == resultCode) {
                Log.LogI("系统错误");
                onEventMainThread(PayInfo.fail().payType(MKPay.PAY_TYPE_SUMPAY).errDesc("系统错误").build());
            }
        }
    }


    /**
     * Keeps the last type 1 account in the list, since later matches overwrite earlier ones.
     */
    private void setupView(MKWealthResponse response) {

        for (MKWealth wealth : response.getData().getWealth_account_list()) {
            if (wealth.getWealth_type() == 1) {
                balanceWealth = wealth.clone();
            }
        }

        // The row shows only if all of these hold: not wap, the flag is set, an account was found
        // and its amount covers lPayAmount. For example, a balance of 5000 shows the row for an
        // amount of 4990 and hides it for 5010.
        balanceLay.setVisibility(!isWap && isShowBalanceLay && balanceWealth != null
                && balanceWealth.getAmount() >= lPayAmount ? View.VISIBLE : View.GONE);

        // With no matching account the balance text keeps its layout value.
        if (balanceWealth != null) {
            balance.setText(NumberUtil.getFormatPrice(balanceWealth.getAmount()));
        }
    }


    @Override
    protected void onDestroy() {
        // The flag is cleared and the event bus unregistered before super.onDestroy.
        MKStorage.setBooleanValue(KEY_POST_EVENT, false);
        destroyEventBus(this);
        super.onDestroy();
    }
}
