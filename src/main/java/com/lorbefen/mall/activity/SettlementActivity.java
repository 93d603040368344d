/*
 * Runs checkout for a cart split into one group of items per shop: it loads the user's addresses,
 * asks the server to price the order, lets the user pay, and routes to the success or
 * unpaid-orders screen. Screen state lives in SettlementAdapter; this activity reacts to
 * SettlementRefreshEvent tags posted on the event bus to re-request settlement, redraw rows, reset
 * the data set or refresh the total. Paying first validates the adapter's form, creates the
 * orders, then fetches payment parameters for Alipay, WeChat or UnionPay. Results from the
 * address, store and coupon pickers and from UnionPay arrive through onActivityResult and are fed
 * back into the adapter.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.multiple.order.MKMultiOrderCenter;
import com.brilelia.lib.multiple.settlement.MKMultipleSettlementResponse;
import com.brilelia.lib.multiple.settlement.MKSettlementCenter;
import com.brilelia.lib.multiple.settlement.MKShopItem;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementAdapter;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.pojo.MultiAddOrderRequest;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.fragment.CartOrderFragment;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单结算，需处理所有item的数据变化（刷新、更新）
 */
public class SettlementActivity extends BaseFragmentActivity {

    /**
     * Request code for the coupon picker; onActivityResult matches it alongside the literal codes
     * 0 and 1111.
     */
    public static final int RESULT_COUPON = 12;
    @ViewInject(R.id.titleBar) private TitleBar titleBar;
    @ViewInject(R.id.listView) private ListView listView; // 列表
    @ViewInject(R.id.toBePaidAmount) private TextView toBePaidAmount; // 需付金额
    @ViewInject(R.id.pay) private TextView pay; // 支付

    private SettlementAdapter adapter;
    private ArrayList<ArrayList<MKCartItem>> cartItems; // 按店铺分组的购物车数据

    private static final String KEY_CART_ITEM_LIST = "cart_items";
    public static final String KEY_REFRESH = "REFRESH"; // 重新调用结算接口获取数据
    public static final String KEY_NOTIFY = "NOTIFY"; // 通知adapter刷新所有数据
    public static final String KEY_NET_DATA_SET = "NET_DATA_SET"; // 通知adapter数据集已重置
    /**
     * Asks this activity to recompute only the amount-to-pay label from the adapter's data.
     */
    public static final String KEY_UPDATE_PRICE = "UPDATE_PRICE";

    /**
     * 构建数据，
     * @param cartItems 数据
     * @param seller_id 主卖家id
     * @param source_type 促销活动
     */
    public static void start(Activity activity, ArrayList<ArrayList<MKCartItem>> cartItems, long seller_id, int source_type) {
        // Both start overloads put the same three extras; the grouped list travels as a
        // Serializable, so every MKCartItem in it must be serializable.
        Intent intent = new Intent(activity, SettlementActivity.class);
        intent.putExtra(KEY_CART_ITEM_LIST, cartItems);
        intent.putExtra("SELLER_ID", seller_id);
        intent.putExtra("source_type", source_type);
        activity.startActivity(intent);
    }

    /**
     * Same as the activity overload, but the launch goes through the fragment.
     */
    public static void start(Fragment fragment, ArrayList<ArrayList<MKCartItem>> cartItems, long seller_id, int source_type) {
        Intent intent = new Intent(fragment.getActivity(), SettlementActivity.class);
        intent.putExtra(KEY_CART_ITEM_LIST, cartItems);
        intent.putExtra("SELLER_ID", seller_id);
        intent.putExtra("source_type", source_type);
        fragment.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        InjectUtils.injectViews(this);
        initEventBus(this);
        // The grouped list must be present: getShopItemList iterates it without a null check.
        cartItems = (ArrayList<ArrayList<MKCartItem>>) getIntent().getSerializableExtra(KEY_CART_ITEM_LIST);
        titleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrder();
            }
        });
        adapter = new SettlementAdapter(this);
        listView.setAdapter(adapter);
        // Address loading comes first; on failure or error it falls through to initData itself.
        getAddressData();
    }

    /**
     * Event-bus callback on the main thread; a tag matching none of the four keys is ignored.
     */
    public void onEventMainThread(SettlementRefreshEvent event) {
        if (KEY_REFRESH.equals(event.refreshTag)) { // 刷新
            initData();
        } else if (KEY_NOTIFY.equals(event.refreshTag)) { // 通知adapter更新
            adapter.notifyDataSetChanged();
        } else if (KEY_NET_DATA_SET.equals(event.refreshTag)){ // 新数据获取，数据重置
            adapter.notifyNewDataSet();
        } else if (KEY_UPDATE_PRICE.equals(event.refreshTag)) {
            updatePrice();
        }
    }

    /**
     * 刷新价格展示
     */
    private void updatePrice() {
        SettlementAdapterData data = adapter.getData();
        if (data != null) {
            // The price text is formatted by NumberUtil from the adapter's to-be-paid value;
            // nothing changes while the adapter has no data yet.
            toBePaidAmount.setText("需付：￥" + NumberUtil.getFormatPrice(data.getToBePaid()));
        }
    }

    /*支付结果页需要的信息*/
    String orderUid;
    /**
     * Kept in fields because the Alipay callback and the UnionPay result, which arrives later
     * through onActivityResult, build the success info from these values.
     */
    private long payAmount;

    /**
     * 分割数据
     */
    private List<MKShopItem> getShopItemList() {
        List<MKShopItem> list = new ArrayList<MKShopItem>();
        // Produces one MKShopItem per shop group, in the same order as cartItems.
        for (ArrayList<MKCartItem> items : cartItems) {
            list.add(cartItem2ShopItemByExpress(items));
        }
        return list;
    }

    /**
     * 物流配送
     */
    private MKShopItem cartItem2ShopItemByExpress(ArrayList<MKCartItem> items) {
        MKShopItem shopItem = new MKShopItem();
        List<MKOrder.MultiOrderItem> orderItems = new ArrayList<MKOrder.MultiOrderItem>();
        for (MKCartItem item : items) {
            MKOrder.MultiOrderItem orderItem = MKModelTransfer.cartItem2MultiOrderItem(item);
            orderItems.add(orderItem);
        }
        /*配送方式取该店铺所选的方式*/
        shopItem.setDelivery_type(adapter.getShopChooseDeliveryType(items.get(0).getSeller_id()));
        shopItem.setOrder_item_list(orderItems);
        return shopItem;
    }

    /**
     * 获取地址数据
     */
    protected void getAddressData() {
        showLoading(false);
        MKConsigneeCenter.getConsigneeList(new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                MKConsignee consignee = null;
                // Picks the default address; if several are flagged default the last one wins, and
                // with none flagged the first entry is used. For [A, B default, C] the result is
                // B; for [A, B, C] it is A. An empty or missing list leaves null, which is still
                // passed to the adapter.
                if (response.getData() != null && response.getData().getConsignee_list().length > 0) {
                    for (MKConsignee mkConsignee : response.getData().getConsignee_list()) {
                        if (mkConsignee.getIs_default()){
                            consignee = mkConsignee;
                        }
                    }
                    if (consignee == null) {
                        consignee = response.getData().getConsignee_list()[0];
                    }
                }
                adapter.setConsignee(consignee);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                super.onFail(baseObject);
                // Without addresses the settlement is still requested, with a null consignee uid.
                initData();
            }

            @Override
            public void onError() {
                super.onError();
                initData();
            }
        });
    }

    /**
     * 获取展示数据
     */
    private void initData() {
        showLoading(false);

        List<MKShopItem> requestList = getShopItemList();
        // The consignee uid is sent only when the adapter already holds a consignee with a
        // non-empty uid; otherwise null is passed.
        String consignee_uid = null;
        SettlementAdapterData data = adapter.getData();
        if (data != null && data.getConsignee() != null && !TextUtils.isEmpty(data.getConsignee().getConsignee_uid())) {
            consignee_uid = data.getConsignee().getConsignee_uid();
        }
        // Only success is handled here, and its response replaces the adapter's data; failure and
        // error fall to BusinessListener's own handling since they are not overridden.
        MKSettlementCenter.settlement(requestList, consignee_uid, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                adapter.notifyDataSetChanged((MKMultipleSettlementResponse) baseObject);

            }
        });
    }

    /*****************************************--去支付--*****************************************/

    private void addOrder() {
        MultiAddOrderRequest request; // 表单信息
        try {
            // getAddOrderRequest validates the form and throws with the offending row position; an
            // in-range position scrolls the list to that row, while an out-of-range one such as -1
            // only shows the toast.
            request = adapter.getAddOrderRequest(); // 表单验证
        } catch (CartOrderFragment.AddOrderIllegalArgumentException e) {
            UIUtil.toast(this, e.getMessage());
            int position = e.getPosition();
            if (position >= 0 && position < adapter.getCount()) {
                listView.setSelection(position);
            }
            return;
        }

        /*每个订单附上本地保存的preCode*/
        for (MKOrder order : request.getOrderList()) {
            // The same stored preCode is read for each order and attached only when non-empty; a
            // missing key returns the empty default, so nothing is attached.
            String preCode = MKStorage.getStringValue("preCode", "");
            if (!TextUtils.isEmpty(preCode)) {
                order.setAttach_info(preCode);
            }
        }
        showLoading(false);
        // Held as final so the async callback can pass it on to pay.
        final int paymentId = request.getPaymentId();
        MKMultiOrderCenter.addMultiOrder(request.getOrderList(), paymentId, request.getUsePointAmount(), request.getUseBalanceAmount(), new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKAddOrderResponse orderResponse = (MKAddOrderResponse) baseObject;
                orderUid = orderResponse.getData().getOrder_uid();
                // 状态"30"表示订单已支付，无需再走支付流程
                if (TextUtils.equals("30", orderResponse.getData().getOrder_status())) {
                    // Already-paid orders skip payment and report a balance payment with an amount
                    // of zero.
                    ActivityUtils.paySuccess(SettlementActivity.this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_BALANCE).amount(0L).build());
                } else {
                    pay(orderUid, paymentId);
                }
            }
        });
    }

    private void pay(final String orderUid, final int paymentId) {
        showLoading(false);
        MKOrderCenter.getPayment(orderUid, String.valueOf(paymentId),
                new BusinessListener(this) {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        hideLoading();

                        MKPaymentResponse paymentResponse = (MKPaymentResponse) baseObject;
                        // Saved before the switch because the Alipay callback and a later UnionPay
                        // result both read payAmount.
                        payAmount = paymentResponse.getData().getPay_amount();
                        switch (paymentId) {
                            case MKPay.PAY_TYPE_ALIPAY: //支付宝支付
                                // Alipay needs the param string from the response; if it is
                                // missing the user is sent to the unpaid orders list instead.
                                if (paymentResponse.getData().getParams() != null && paymentResponse.getData().getParams().getParam() != null) {
                                    MKPay.aliPay(SettlementActivity.this, paymentResponse.getData().getParams().getParam(), new MKPay.PayServiceListener() {
                                        @Override
                                        public void onSuccess(PayResult payResult) {
                                            ActivityUtils.paySuccess(SettlementActivity.this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_ALIPAY).amount(payAmount).build());
                                        }

                                        @Override
                                        public void onFail(PayResult payResult) {
                                            MyOrderActivity.unPayOrder(SettlementActivity.this);
                                        }
                                    });
                                }else {
                                    MyOrderActivity.unPayOrder(SettlementActivity.this);
                                }
                                break;
                            case MKPay.PAY_TYPE_WEIXIN://微信支付
                                // WeChat handoff: the order uid and amount are stored in MKStorage
                                // as strings before the SDK is launched; no result is handled in
                                // this method.
                                MKStorage.setStringValue("order_uid", orderUid);
                                MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                MKPay.weixinPay(SettlementActivity.this,paymentResponse.getData().getParams(), getString(R.string.wx_app_id));
                                break;
                            case MKPay.PAY_TYPE_UNIONPAY: //银联支付
                                MKStorage.setStringValue("order_uid", orderUid);
                                MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                // "00" is passed as the UnionPay mode argument. Without params the
                                // user goes to the unpaid orders list, as in the Alipay branch.
                                if (paymentResponse.getData().getParams() != null) {
                                    MKPay.unionPay(SettlementActivity.this,paymentResponse.getData().getParams().getTn(), "00");
                                } else {
                                    MyOrderActivity.unPayOrder(SettlementActivity.this);
                                }
                                break;
                            // Any other payment id does nothing beyond hiding the loading
                            // indicator.
                            default:
                                break;
                        }
                    }
                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        super.onFail(baseObject);
                        // Failing to fetch payment parameters leaves the order created but unpaid,
                        // so the user is taken to the unpaid orders list; onError does the same.
                        MyOrderActivity.unPayOrder(SettlementActivity.this);
                    }
                    @Override
                    public void onError() {
                        super.onError();
                        MyOrderActivity.unPayOrder(SettlementActivity.this);
                    }
                });
    }

    /*****************************************--监听活动 dispatch data--*****************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked address replaces the current one only when none is set or the uid
            // differs, which avoids a needless adapter update.
            if (requestCode == 0) { // 管理地址，列表返回选中
                MKConsignee consignee = (MKConsignee) data
                        .getSerializableExtra("consignee");
                MKConsignee adapterConsignee = adapter.getData().getConsignee();
                if (consignee != null) {
                    if (adapterConsignee == null || !consignee.getConsignee_uid().equals(adapterConsignee.getConsignee_uid())) {
                        adapter.setConsignee(consignee);
                    }
                }
            }
            if (requestCode == 1111) {
                // -1 marks a missing seller id; both the id and the store must be present to
                // update the choice.
                long sellerId = data.getLongExtra("SELLER_ID", -1);
                MKStore store = (MKStore) data.getSerializableExtra("RESULT_STORE");
                if (sellerId != -1 && store != null) {
                    adapter.setChooseStore(sellerId, store);
                }
            }
            if (requestCode == RESULT_COUPON) {
                String sellerId = data.getStringExtra("seller_id");
                // A missing position defaults to 0. An index inside the returned list selects and
                // flags that coupon, e.g. position 1 of 3 coupons; an index outside it, or an
                // empty seller id, clears the shop's coupon by passing null along with the list.
                int position = data.getIntExtra("position", 0);
                ArrayList<MKCoupon> couponList = (ArrayList<MKCoupon>) data.getSerializableExtra("coupon_list");
                if (!TextUtils.isEmpty(sellerId) && couponList != null && position >= 0 && position < couponList.size()) {
                    MKCoupon coupon = couponList.get(position);
                    coupon.setSelect(true);
                    adapter.setUsedCoupon(sellerId, coupon, couponList);
                } else {
                    adapter.setUsedCoupon(sellerId, null, couponList);
                }
            }
        }

        // Checked for every result regardless of request or result code, since the pay_result
        // extra carries the UnionPay outcome; success, fail and cancel are compared
        // case-insensitively and any other value is ignored.
        if (data != null) {
            String union_result = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(union_result)) {
                if (union_result.equalsIgnoreCase("success")) {
                    ActivityUtils.paySuccess(this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_UNIONPAY).amount(payAmount).build());
                } else if (union_result.equalsIgnoreCase("fail")) {
                    MyOrderActivity.unPayOrder(this);
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    MyOrderActivity.unPayOrder(this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Carries one of the KEY_ tag strings to onEventMainThread.
     */
    public static class SettlementRefreshEvent{

        public String refreshTag;
        public SettlementRefreshEvent(String refresh){
            this.refreshTag = refresh;
        }

    }

    @Override protected void onDestroy() {
        // Unregisters from the event bus before teardown so no refresh event reaches a destroyed
        // activity.
        destroyEventBus(this);
        super.onDestroy();
    }
}
