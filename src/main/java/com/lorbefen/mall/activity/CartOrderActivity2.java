/*
 * Builds the order confirmation screen from cart items in the launching intent, places the order
 * and hands it to a payment channel. Four CartOrderFragment sections (delivery, item list,
 * discount and pay type) are kept in one list. The activity uses that list to pass each settlement
 * response to every section through update, and to let each section fill the outgoing MKOrder
 * through processMKOrder. Settlement data comes from MKCartCenter.getSettlement in initData. The
 * pay button runs addNewOrder, which chains addOrder and getPayment before launching a payment
 * SDK. UnionPay and sumPay results come back through onActivityResult, which reads the orderUid
 * and sumOfMoney set earlier.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sumpay.sumpay.plugin.util.Log;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.CartOrderDiscountFragment;
import com.lorbefen.mall.fragment.CartOrderFragment;
import com.lorbefen.mall.fragment.CartOrderItemListFragment;
import com.lorbefen.mall.fragment.CartOrderPayTypeFragment;
import com.lorbefen.mall.fragment.DistributionModeFragment;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成订单页
 */
public class CartOrderActivity2 extends BaseFragmentActivity {
    @ViewInject(R.id.sum_pay_value)
    private TextView sum_pay_value;

    /**
     * Intent extra key. When true, the pay type section is not attached, the lottery notice is
     * shown and the order is refused while any amount is left to pay.
     */
    public static final String KEY_IS_LOTTERY = "is_lottery";

    public static final int RESULT_COUPON = 1;
    public static final int RESULT_MANAGE_ADDRESS = 0;       //地址管理标志位
    @ViewInject(R.id.cart_order_go_pay)
    private TextView cart_order_go_pay;
    /**
     * Replaced in preData by the intent's "cart_items" list. initView reads its size and first
     * element, so the extra is expected to hold at least one item.
     */
    private ArrayList<MKCartItem> cartItems = new ArrayList<>();
    private int sourceType = 0;
    /**
     * Set only by updatePrice from the discount section. It is also reported as the paid amount on
     * UnionPay and sumPay success.
     */
    private long sumOfMoney; //订单总价
    /**
     * Set when addOrder succeeds. The payment callbacks and onActivityResult read it afterwards.
     */
    private String orderUid;
    /**
     * MKCartOrder entries converted from cartItems. They are sent to settlement and handed to the
     * discount section.
     */
    private ArrayList<MKCartOrder> orderList = new ArrayList<>();
    private long seller_id;

    private DistributionModeFragment deliveryTypeFragment; //物流模块
    private CartOrderItemListFragment itemListFragment; //购买库存
    private CartOrderDiscountFragment discountFragment; //优惠
    private CartOrderPayTypeFragment payTypeFragment; //支付
    private boolean isLottery;

    /**
     * Insertion order in initView is the order in which update and processMKOrder visit the
     * sections.
     */
    private List<CartOrderFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order_2);

        // Must run before initView, which attaches a listener to cart_order_go_pay, and before
        // updatePrice writes to sum_pay_value.
        InjectUtils.injectViews(this);
        // Must run before initView, because the sections are built from cartItems, orderList,
        // seller_id and isLottery.
        preData();
        initView();
    }

    private void preData() {
        cartItems = (ArrayList<MKCartItem>) getIntent().getSerializableExtra("cart_items");
        sourceType = getIntent().getIntExtra("source_type", 0);
        seller_id = getIntent().getLongExtra("SELLER_ID", 0);
        isLottery = getIntent().getBooleanExtra(KEY_IS_LOTTERY, false);

        orderList.addAll(MKModelTransfer.cartItemList_2_mkCartOrderList(cartItems));
    }

    private void initData() {
        initData(null);
    }

    /**
     * Requests settlement for orderList with the consignee's uid, or null when none is given. On
     * success every section is refreshed, the total is recomputed and loading is hidden. Failure
     * and error only show a toast.
     */
    public void initData(MKConsignee consignee) {
        MKCartCenter.getSettlement(orderList, consignee == null ? null : consignee.getConsignee_uid(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {

                setupView((MKSettlementResponse) mkBaseObject);
                hideLoading();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                UIUtil.toast(CartOrderActivity2.this, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                UIUtil.toast(CartOrderActivity2.this, "网络连接异常");
            }
        });

    }

    private void initView() {
        // The flag is true for a single-item cart whose virtual_mark is 1, or for any lottery
        // order, because && binds tighter than ||. For example, two items with isLottery true
        // gives true.
        deliveryTypeFragment = DistributionModeFragment.newInstance(seller_id, cartItems.size() == 1 && cartItems.get(0).getVirtual_mark() == 1 || isLottery);
        itemListFragment = CartOrderItemListFragment.newInstance(cartItems);
        discountFragment = CartOrderDiscountFragment.newInstance(orderList, isLottery);
        payTypeFragment = CartOrderPayTypeFragment.newInstance();

        fragments.add(deliveryTypeFragment);
        fragments.add(itemListFragment);
        fragments.add(discountFragment);
        fragments.add(payTypeFragment);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.expressContainer, deliveryTypeFragment);
        transaction.replace(R.id.itemListContainer, itemListFragment);
        transaction.replace(R.id.discountContainer, discountFragment);
        // For lottery orders the pay type section stays in fragments and still receives update and
        // processMKOrder, but it is never placed in a container.
        if (!isLottery) {
            transaction.replace(R.id.payTypeContainer, payTypeFragment);
        }
        transaction.commit();

        cart_order_go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewOrder();
            }
        });

        ViewUtils.setVisibility(findViewById(R.id.lotteryOrderNotify), isLottery);
    }

    public void clearInputPointAndBalance(){
        if(discountFragment != null){
            discountFragment.clearInput();
        }
    }

    /**
     * Every section is updated first, so the discount section already holds the new settlement
     * when updatePrice asks it for the amount.
     */
    private void setupView(MKSettlementResponse mkSettlementResponse) {
        //执行子视图更新
        for(CartOrderFragment fragment : fragments){
            fragment.update(mkSettlementResponse);
        }

        updatePrice();
    }

    public void updatePrice(){
        // The payable total is whatever the discount section computes after points, balance and
        // coupons.
        sumOfMoney = discountFragment.discountAmount();
        sum_pay_value.setText("需付：￥" + NumberUtil.getFormatPrice(sumOfMoney));
    }

    /**
     * 添加订单
     */
    private void addNewOrder() {
        // showLoading is set before each request, so this check stops a second tap from submitting
        // a duplicate order while addOrder or getPayment is in flight.
        if(isLoading()){
            UIUtil.toast(this, "正在下单，不要着急哦~");
            return;
        }

        // Lottery orders must be fully covered. For example, a sumOfMoney of 100 shows the toast
        // and sends nothing.
        if(isLottery && sumOfMoney > 0){
            com.lorbefen.mall.utils.UIUtil.toast(this, "请使用积分余额支付哦~");
            return;
        }

        final MKOrder mkOrder = new MKOrder();
        mkOrder.setIs_invoice(false);
        mkOrder.setSource_type(sourceType);
        // A non-empty "preCode" from storage is attached as the order's attach_info. An empty
        // value leaves the field untouched.
        String preCode = MKStorage.getStringValue("preCode", "");
        if (!TextUtils.isEmpty(preCode)) {
            mkOrder.setAttach_info(preCode);
        }
        // Each section writes its part of the order. The first one that throws
        // AddOrderIllegalArgumentException aborts the submission, and its message is shown.
        try {
            for(CartOrderFragment fragment : fragments){
                fragment.processMKOrder(mkOrder);
            }
        } catch (CartOrderFragment.AddOrderIllegalArgumentException e) {
            UIUtil.toast(this, e.getMessage());
            return;
        }

        showLoading(false);
        // Read before the async call, so the payment step uses the choice made at submit time.
        final int payType = payTypeFragment.getPayType();
        MKOrderCenter.addOrder(mkOrder, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                final MKAddOrderResponse mkAddOrderResponse = (MKAddOrderResponse) mkBaseObject;
                orderUid = mkAddOrderResponse.getData().getOrder_uid();

                if (TextUtils.equals("30", mkAddOrderResponse.getData().getOrder_status())) {
                    //实付为0，不需要支付，直接跳到成功页面
                    ActivityUtils.paySuccess(CartOrderActivity2.this, PayInfo.success().orderUid(orderUid).orderType(mkAddOrderResponse.getData().getOrder_type()).payType(MKPay.PAY_TYPE_BALANCE).amount(0L).build());
                } else {
                    // Loading is shown again because hideLoading above cleared it before the
                    // second request.
                    showLoading(false);
                    //请求支付
                    MKOrderCenter.getPayment(mkAddOrderResponse.getData().getOrder_uid(), String.valueOf(payType), new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                            hideLoading();
                            final MKPaymentResponse mkPaymentResponse = (MKPaymentResponse) mkBaseObject;
                            final long payAmount = mkPaymentResponse.getData().getPay_amount();
                            // Dispatches by pay type code: 1 goes to Alipay, 2 to WeChat pay, 3 to
                            // UnionPay and 7 to sumPay. Any other code launches nothing.
                            switch (payType) {
                                case 1:
                                    // Without Alipay parameters nothing can be paid, so the
                                    // already created order opens in its detail page.
                                    if (mkPaymentResponse.getData().getParams() == null || mkPaymentResponse.getData().getParams().getParam() == null) {
                                        OrderDetailActivity.open(CartOrderActivity2.this, orderUid, 1);
                                        return;
                                    }
                                    MKPay.aliPay(CartOrderActivity2.this, mkPaymentResponse.getData().getParams().getParam(), new MKPay.PayServiceListener() {
                                        @Override
                                        public void onSuccess(PayResult payResult) {
                                            ActivityUtils.paySuccess(CartOrderActivity2.this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_ALIPAY).amount(payAmount).build());
                                        }

                                        @Override
                                        public void onFail(PayResult payResult) {
                                            OrderDetailActivity.open(CartOrderActivity2.this, orderUid, 1);
                                        }
                                    });
                                    break;
                                case 3:
                                    // For the SDK flows that report back later, the order uid and
                                    // payable amount are saved to MKStorage before the SDK is
                                    // launched.
                                    MKStorage.setStringValue("order_uid", orderUid);
                                    MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                    MKPay.unionPay(CartOrderActivity2.this, mkPaymentResponse.getData().getParams().getTn(), "00");
                                    break;
                                case 2:
                                    MKStorage.setStringValue("order_uid", orderUid);
                                    MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                    MKPay.weixinPay(CartOrderActivity2.this, mkPaymentResponse.getData().getParams(), getString(R.string.wx_app_id));
                                    break;
                                case 7:
                                    MKStorage.setStringValue("order_uid", orderUid);
                                    MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                    MKPay.sumPay(CartOrderActivity2.this, mkPaymentResponse.getData().getParams());
                                    break;
                            }
                        }

                        // The order already exists at this point, so a failed payment request
                        // shows the server message and opens the order detail instead of staying
                        // here.
                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {
                            MKBaseResponse mkBaseResponse = (MKBaseResponse) mkBaseObject;
                            hideLoading();
                            com.lorbefen.mall.utils.UIUtil.toast(CartOrderActivity2.this, mkBaseResponse.getMsg());
                            OrderDetailActivity.open(CartOrderActivity2.this, orderUid, 1);
                        }

                        @Override
                        public void onError() {
                            hideLoading();
                            OrderDetailActivity.open(CartOrderActivity2.this, orderUid, 1);
                        }
                    });
                }
            }

            // When the order cannot be created, only the loading state is cleared.
            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });

    }

    /**
     * Handles results from the payment SDKs started in addNewOrder, using the orderUid stored
     * there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //银联支付
        if (data != null) {
            // The "pay_result" extra is compared without regard to case. "success" opens the
            // success page, while "fail" and "cancel" open the order detail. Any other non-empty
            // value is ignored.
            String union_result = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(union_result)) {
                if (union_result.equalsIgnoreCase("success")) {
                    ActivityUtils.paySuccess(this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_UNIONPAY).amount(sumOfMoney).build());
                } else if (union_result.equalsIgnoreCase("fail")) {
                    OrderDetailActivity.open(this, orderUid, 1);
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    OrderDetailActivity.open(this, orderUid, 1);
                }
            }
        }

        //sumPay返回值
        if (requestCode == 37753) {
            // For request code 37753 only result code 34952 counts as success. Every other result
            // code for that request opens the order detail.
            if (34952 == resultCode) {
                Log.LogI("支付成功！");

                ActivityUtils.paySuccess(this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_SUMPAY).amount(sumOfMoney).build());
            } else {
                OrderDetailActivity.open(this, orderUid, 1);
            }
        }
    }
}
