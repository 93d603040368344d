/*
 * Lets the buyer pick a payment channel for one order and then starts that channel's payment.
 * initView reads the order uid and amount from the arguments, shows the formatted amount and hides
 * rows for unsupported channels. initListener routes every row and the pay button to onClick.
 * Choosing a row stores its channel code in payType and redraws the four indicators. Paying makes
 * two server calls in sequence: updatePayment records the channel, then getPayment fetches the
 * amount and channel parameters. The second response decides whether to launch a payment SDK or
 * fall back to the order detail screen.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class PayTypeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Channel codes sent to the server as strings; 0 in payType means no channel is chosen. The
     * sumpay channel uses MKPay.PAY_TYPE_SUMPAY instead of a constant declared here.
     */
    private static final int ALIPAY = 1;
    private static final int WEIXIN = 2;
    private static final int UNIONPAY = 3;
    private IconFontTextView alipaySelect;
    private IconFontTextView weixinSelect;
    private IconFontTextView unionSelect;
    private IconFontTextView sumPaySelect;
    /**
     * Alipay is selected by default when supported, so paying without tapping a row uses channel 1;
     * otherwise a row must be tapped first.
     */
    private int payType = ALIPAY;
    private TextView sumTextView;
    private String orderUid;
    /**
     * Order total passed in by the caller and used only for the price label; the amounts stored
     * and reported after payment come from the getPayment response.
     */
    private long sumOfMoney;

    /**
     * Keeps the uid and amount in the arguments under the keys initView reads back.
     */
    public static PayTypeFragment getInstance(String orderUid, long sumOfMoney) {
        PayTypeFragment payTypeFragment = new PayTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_uid", orderUid);
        bundle.putLong("sum_money", sumOfMoney);
        payTypeFragment.setArguments(bundle);
        return payTypeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; its views are looked up through the activity in
        // onActivityCreated, so these ids must appear once each in the activity's view tree after
        // this view is attached.
        return  inflater.inflate(R.layout.fragment_pay_type, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the lookups go through
        // getActivity().findViewById, which only finds this layout once it is attached to the
        // activity.
        initView();
        initListener();
    }

    private void initView() {
        orderUid = getArguments().getString("order_uid");
        sumOfMoney = getArguments().getLong("sum_money");
        alipaySelect = (IconFontTextView) getActivity().findViewById(R.id.alipay_select);
        weixinSelect = (IconFontTextView) getActivity().findViewById(R.id.weixin_select);
        unionSelect = (IconFontTextView) getActivity().findViewById(R.id.union_select);
        sumPaySelect = (IconFontTextView) getActivity().findViewById(R.id.sumpay_select);
        sumTextView = (TextView) getActivity().findViewById(R.id.pay_type_price);
        sumTextView.setText(NumberUtil.getFormatPrice(sumOfMoney));
        getActivity().findViewById(R.id.alipay_layout).setVisibility(CompanyConfiguration.getInstance().isAlipaySupport() ? View.VISIBLE:View.GONE);
        // Without Alipay support the default selection is cleared to 0, so the pay button refuses
        // to go on until another row is tapped.
        if (!CompanyConfiguration.getInstance().isAlipaySupport()) {
            payType = 0;
        }
        getActivity().findViewById(R.id.weixin_layout).setVisibility(CompanyConfiguration.getInstance().isWxpaySupport() ? View.VISIBLE:View.GONE);
        getActivity().findViewById(R.id.union_pay_layout).setVisibility(CompanyConfiguration.getInstance().isUnionpaySupport() ? View.VISIBLE:View.GONE);
        // Sumpay visibility comes from a boolean resource, not from CompanyConfiguration.
        getActivity().findViewById(R.id.sumpay_layout).setVisibility(getResources().getBoolean(R.bool.sumPaySupport) ? View.VISIBLE:View.GONE);

    }

    private void initListener() {
        getActivity().findViewById(R.id.alipay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.weixin_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.union_pay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.sumpay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.go_to_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each channel case sets payType and puts the checked icon glyph in its own indicator; it
        // also clears the text of the other three indicators and gives them the unselect
        // background.
        switch (v.getId()) {
            case R.id.weixin_layout:
                payType = WEIXIN;
                weixinSelect.setText(getString(R.string.iconFontChecked));
                alipaySelect.setText("");
                unionSelect.setText("");

                alipaySelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setText("");
                break;
            case R.id.alipay_layout:
                payType = ALIPAY;
                alipaySelect.setText(getString(R.string.iconFontChecked));
                weixinSelect.setText("");
                unionSelect.setText("");

                weixinSelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setText("");
                break;
            case R.id.sumpay_layout:
                payType = MKPay.PAY_TYPE_SUMPAY;
                // Only this case also gives the chosen indicator itself a transparent background.
                sumPaySelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                sumPaySelect.setText(getString(R.string.iconFontChecked));
                weixinSelect.setBackgroundResource(R.drawable.unselect);
                weixinSelect.setText("");
                unionSelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setText("");
                alipaySelect.setBackgroundResource(R.drawable.unselect);
                alipaySelect.setText("");
                break;
            case R.id.union_pay_layout:
                payType = UNIONPAY;
                unionSelect.setText(getString(R.string.iconFontChecked));
                alipaySelect.setText("");
                weixinSelect.setText("");

                alipaySelect.setBackgroundResource(R.drawable.unselect);
                weixinSelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setBackgroundResource(R.drawable.unselect);
                sumPaySelect.setText("");
                break;
            case R.id.go_to_pay:
                // With no channel selected, a toast asks the user to choose a payment method and
                // nothing is sent.
                if (payType == 0) {
                    UIUtil.toast(getActivity(), "请选择支付方式");
                    break;
                }
                // The spinner is hidden and shown again between the two calls, so one stays
                // visible for the whole sequence.
                showLoading(false);
                // The first step records the chosen channel on the order; getPayment is called
                // only after the server accepts it.
                MKOrderCenter.updatePayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject mkBaseObject) {
                        hideLoading();
                        showLoading(false);
                        MKOrderCenter.getPayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject mkBaseObject) {
                                hideLoading();
                                final MKPaymentResponse response = (MKPaymentResponse) mkBaseObject;
                                // The amount actually charged, taken from the server response
                                // rather than from sumOfMoney.
                                final long  payAmount= response.getData().getPay_amount();
                                // A payType value that matches none of the four cases leads to no
                                // action after the spinner is hidden.
                                switch (payType) {
                                    case MKPay.PAY_TYPE_SUMPAY:
                                        // Before the sumpay hand-off the order uid and the server
                                        // amount are saved in MKStorage; no result callback is
                                        // passed, so the outcome is not handled in this class.
                                        MKStorage.setStringValue("order_uid", orderUid);
                                        MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                        MKPay.sumPay(getActivity(), response.getData().getParams());
                                        break;
                                    case WEIXIN:
                                        // Stops with a toast unless the package com.tencent.mm is
                                        // installed; nothing is stored in that case.
                                        if (!AndroidUtil.checkApkExist(getActivity(), "com.tencent.mm")) {
                                            UIUtil.toast(getActivity(), "请先安装微信客户端");
                                            return;
                                        }
                                        // Without parameters there is nothing to pay with, so the
                                        // user is sent to the order detail screen and this
                                        // activity is closed.
                                        if (response.getData().getParams() == null) {
                                            OrderDetailActivity.open(getActivity(), orderUid);
                                            getActivity().finish();
                                            return;
                                        }
                                        MKStorage.setStringValue("order_uid", orderUid);
                                        MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                        MKPay.weixinPay(getActivity(), response.getData().getParams(), getString(R.string.wx_app_id));
                                        break;
                                    case ALIPAY:
                                        if (response.getData().getParams() == null
                                                || response.getData().getParams().getParam() == null) {
                                            OrderDetailActivity.open(getActivity(), orderUid);
                                            getActivity().finish();
                                            return;
                                        }
                                        // Alipay is the only channel whose result is handled here.
                                        // Success opens the pay-success flow with a PayInfo built
                                        // from the order uid, channel 1 and the server amount;
                                        // failure opens the order detail. Both outcomes finish the
                                        // activity.
                                        MKPay.aliPay(getActivity(), response.getData().getParams().getParam(), new MKPay.PayServiceListener() {
                                            @Override
                                            public void onSuccess(PayResult result) {
                                                ActivityUtils.paySuccess(getActivity(), PayInfo.success().orderUid(orderUid).payType(ALIPAY).amount(payAmount).build());
                                                getActivity().finish();
                                            }


                                            @Override
                                            public void onFail(PayResult result) {
                                                OrderDetailActivity.open(getActivity(), orderUid);
                                                getActivity().finish();
                                            }
                                        });
                                        break;
                                    case UNIONPAY:
                                        // Here the fallback opens the order detail without
                                        // finishing the activity, so this screen stays in the back
                                        // stack.
                                        if (response.getData().getParams() == null) {
                                            OrderDetailActivity.open(getActivity(), orderUid);
                                            return;
                                        }
                                        MKStorage.setStringValue("order_uid", orderUid);
                                        MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                        // The transaction number from the response is what the
                                        // unionPay call receives.
                                        MKPay.unionPay(getActivity(), response.getData().getParams().getTn(), "00");
                                        break;
                                }
                            }

                            @Override
                            public void onFail(MKBaseObject mkBaseObject) {
                                // A getPayment failure only hides the spinner; no message is
                                // shown.
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                                UIUtil.toast(getActivity(), getString(R.string.http_error));
                            }
                        });
                    }

                    @Override
                    public void onFail(MKBaseObject mkBaseObject) {
                        hideLoading();
                        // The failure object is cast to MKBaseResponse so that its server message
                        // can be shown in the toast.
                        MKBaseResponse response = (MKBaseResponse) mkBaseObject;
                        UIUtil.toast(getActivity(), response.getMsg());
                    }

                    @Override
                    public void onError() {
                        // A network-level error in either step shows the generic http_error
                        // string.
                        hideLoading();
                        UIUtil.toast(getActivity(), getString(R.string.http_error));
                    }
                });
                break;
            default:
                break;
        }
    }
}
