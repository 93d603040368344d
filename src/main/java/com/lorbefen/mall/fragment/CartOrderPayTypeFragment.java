/*
 * Lets the buyer pick one payment channel and writes it into the MKOrder as payment_id. initView
 * shows the supported rows and picks a default. Each row click goes through select(), which keeps
 * payType and the four check marks in step. payType is the only state the host reads, so it needs
 * a value even when no view was ever created.
 */
package com.lorbefen.mall.fragment;

import android.view.View;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;

/**
 * 支付方式：支付宝(1)、微信(2)、银联(3)、统统付(7)。Rows show only for the channels the company
 * configuration (sumpay: the sumPaySupport resource) supports; the first shown one starts
 * selected. The host reads the choice through getPayType() and processMKOrder() even when this
 * section was never attached (lottery orders), so those two use no views.
 */
public class CartOrderPayTypeFragment extends CartOrderFragment implements View.OnClickListener {

    private static final int ALIPAY = 1;
    private static final int WEIXIN = 2;
    private static final int UNIONPAY = 3;
    private static final int SUMPAY = 7;

    @ViewInject(R.id.alipay_layout)
    private View alipayLayout;
    @ViewInject(R.id.weixin_layout)
    private View weixinLayout;
    @ViewInject(R.id.union_pay_layout)
    private View unionPayLayout;
    @ViewInject(R.id.sumpay_layout)
    private View sumpayLayout;
    @ViewInject(R.id.alipay_select)
    private IconFontTextView alipaySelect;
    @ViewInject(R.id.weixin_select)
    private IconFontTextView weixinSelect;
    @ViewInject(R.id.union_select)
    private IconFontTextView unionSelect;
    @ViewInject(R.id.sumpay_select)
    private IconFontTextView sumpaySelect;

    /**
     * Starts at ALIPAY so that getPayType() and processMKOrder() give a channel when initView
     * never ran. After initView it holds the first supported channel, or stays ALIPAY if no
     * channel is supported.
     */
    private int payType = ALIPAY;

    public static CartOrderPayTypeFragment newInstance() {
        return new CartOrderPayTypeFragment();
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_pay_type;
    }

    @Override
    protected void initView() {
        CompanyConfiguration configuration = CompanyConfiguration.getInstance();
        boolean alipay = configuration.isAlipaySupport();
        boolean weixin = configuration.isWxpaySupport();
        boolean unionPay = configuration.isUnionpaySupport();
        // Alipay, WeChat and UnionPay support come from CompanyConfiguration at runtime, while
        // sumpay is a build resource flag.
        boolean sumpay = getResources().getBoolean(R.bool.sumPaySupport);
        alipayLayout.setVisibility(alipay ? View.VISIBLE : View.GONE);
        weixinLayout.setVisibility(weixin ? View.VISIBLE : View.GONE);
        unionPayLayout.setVisibility(unionPay ? View.VISIBLE : View.GONE);
        sumpayLayout.setVisibility(sumpay ? View.VISIBLE : View.GONE);

        alipayLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
        sumpayLayout.setOnClickListener(this);

        // The default follows the row order: with only weixin and sumpay supported, WEIXIN starts
        // selected.
        if (alipay) {
            select(ALIPAY);
        } else if (weixin) {
            select(WEIXIN);
        } else if (unionPay) {
            select(UNIONPAY);
        } else if (sumpay) {
            select(SUMPAY);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows set to GONE get no clicks, so the user can only choose a shown channel.
        switch (v.getId()) {
            case R.id.alipay_layout:
                select(ALIPAY);
                break;
            case R.id.weixin_layout:
                select(WEIXIN);
                break;
            case R.id.union_pay_layout:
                select(UNIONPAY);
                break;
            case R.id.sumpay_layout:
                select(SUMPAY);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the row of the given channel checked and the others unchecked.
     */
    private void select(int payType) {
        // Setting payType and every mark in one place keeps exactly one row checked; calling this
        // with the current channel just redraws the same state.
        this.payType = payType;
        mark(alipaySelect, payType == ALIPAY);
        mark(weixinSelect, payType == WEIXIN);
        mark(unionSelect, payType == UNIONPAY);
        mark(sumpaySelect, payType == SUMPAY);
    }

    private void mark(IconFontTextView select, boolean checked) {
        // A checked row shows the icon-font check on a transparent background; an unchecked row
        // clears the text and shows the unselect drawable.
        if (checked) {
            select.setText(getString(R.string.iconFontChecked));
            select.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            select.setText("");
            select.setBackgroundResource(R.drawable.unselect);
        }
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Settlement data does not affect the choice, so nothing is redrawn.
     */
    @Override
    public void update(MKSettlementResponse response) {
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        // Only payment_id is set, and the same order object is returned for the host to pass on.
        mkOrder.setPayment_id(payType);
        return mkOrder;
    }
}
