/*
 * Walks user 10007 through cart checkout under Robolectric and reads back the orders that
 * TradeState stores for that user. The @Before step logs in and empties the cart, so every test
 * starts from a known cart. checkout puts one sku in the cart, ticks its row and opens the priced
 * order screen. Each test then changes the delivery mode, coupon, points or balance and compares
 * the screen's due amount with the stored order, whose amounts are in fen. place and last read the
 * newest stored order, relying on the count rising by exactly one per submission. The recharge
 * test goes from the mine tab through the pay centre and into the recharge history.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.LotteryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mallserver.TradeState;

/**
 * Checkout of user 10007 (its own coupons, balance 500.00, 1000 points at 0.01 each and up to 30% of
 * an order, addresses in Shanghai near store ST-1 and in Hangzhou): delivery modes, coupon, points
 * and balance, and the balance recharge. Seller 1 charges 10.00 postage under 99.00 of goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class OrderCheckoutTest {

    /**
     * The user id whose orders TradeState is queried for; it must match the account that logIn
     * signs in.
     */
    private static final long USER = 10007;

    @Before
    public void logInWithAnEmptyCart() {
        // Logs in as user 10007 before the cart is cleared.
        MallTestApplication.logIn("13800138007");
        for (MKCartItem item : DetailCartTest.cart()) {
            // The one-element array lets the listener set a flag that the waitFor lambda can read.
            // Each removal is awaited before the next starts.
            boolean[] removed = {false};
            MKCartCenter.removeCart(new String[]{item.getCart_item_uid()}, MallTestApplication.listener(removed));
            waitFor(() -> removed[0]);
        }
    }

    @Test
    public void pickUpAtAStoreStoresTheStoreThePersonAndTheDay() {
        CartOrderActivity2 order = checkout("1002-1", "烟台红富士苹果");
        // 39.90 of goods, under the free-postage amount: 10.00 postage
        assertEquals("需付：￥49.90", text(order, R.id.sum_pay_value));
        order.findViewById(R.id.pickupSelf).performClick();
        // Runs the tasks posted on the main looper, so the pick-up layout is in place before its
        // views are tapped.
        ShadowLooper.idleMainLooper();
        order.findViewById(R.id.addSellerShop).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, pick).setup().get();
        waitFor(() -> LotteryTest.rows(stores).contains("徐家汇店"));
        ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView().performItemClick(null, 2, 2);
        // Robolectric does not pass results between separately built activities, so the store
        // screen's result is handed to the order screen by hand.
        shadowOf(order).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("徐家汇店", text(order, R.id.sellerShopName));

        order.findViewById(R.id.cart_order_go_pay).performClick();
        // Submitting without a pick-up name is refused, and no order is placed.
        assertEquals("请输入提货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.pickupName)).setText("王五");
        ((EditText) order.findViewById(R.id.pickupPhone)).setText("13900000007");
        order.findViewById(R.id.date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is chosen, so the test never depends on a fixed date. The expected text below
        // adds 1 because Calendar months start at 0.
        dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String day = tomorrow.get(Calendar.YEAR) + "年" + (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(day, text(order, R.id.date));

        JSONObject placed = place(order);
        // Delivery id 2 is what pick-up at a store stores.
        assertEquals(2, placed.optInt("delivery_id"));
        assertEquals("ST-3", placed.optString("store_uid"));
        assertEquals("徐家汇店", placed.optJSONObject("order_store").optString("store_name"));
        assertEquals(day, placed.optString("pickup_time"));
        assertEquals("王五", placed.optJSONObject("consignee").optString("consignee"));
        // 49.90 is stored as 4990 fen. Pick-up leaves the 10.00 postage in the amount.
        assertEquals(4990, placed.optLong("pay_amount"));
    }

    @Test
    public void storeDeliveryFindsTheStoreByTheConsigneeAndAnAddressOutOfRangeGetsTheServersMessageAndNoOrder() {
        CartOrderActivity2 order = checkout("1003-1", "北欧风陶瓷马克杯");
        order.findViewById(R.id.shopSend).performClick();
        // The null check comes first so that text() is not called before the store row exists. The
        // store is chosen from the Shanghai consignee's address.
        waitFor(() -> order.findViewById(R.id.sellerShopName) != null && "人民广场店".equals(text(order, R.id.sellerShopName)));
        JSONObject placed = place(order);
        // Delivery id 3 is what store delivery stores.
        assertEquals(3, placed.optInt("delivery_id"));
        assertEquals("ST-1", placed.optString("store_uid"));
        assertEquals("上海市黄浦区人民大道100号", placed.optJSONObject("order_store").optString("store_address"));

        // the consignee moves to Hangzhou: no store delivers there
        order.findViewById(R.id.address_layout).performClick();
        Intent manage = shadowOf(order).getNextStartedActivity();
        MKConsignee hangzhou = new MKConsignee();
        hangzhou.setConsignee_uid("A10008");
        hangzhou.setConsignee("李四");
        hangzhou.setMobile("13800138007");
        hangzhou.setProvince("浙江省");
        hangzhou.setCity("杭州市");
        hangzhou.setAddress("文三路100号");
        hangzhou.setLatitude(30.2799);
        hangzhou.setLongitude(120.1281);
        // The address screen is skipped: its result is delivered directly, carrying a Hangzhou
        // consignee.
        shadowOf(order).receiveResult(manage, Activity.RESULT_OK, new Intent().putExtra("consignee", hangzhou));
        waitFor(() -> "收货地址不在门店配送范围内".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, order.findViewById(R.id.seller_shop_layout).getVisibility());
        // nor does the Shanghai store take an order for it
        int orders = TradeState.orders(USER).size();
        order.findViewById(R.id.cart_order_go_pay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("配送方式为门店配送，但没有合适门店", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, TradeState.orders(USER).size());
    }

    @Test
    public void aChosenCouponLowersTheDueAndThePaidAmountAlikeAndIsThenUsed() {
        CartOrderActivity2 order = checkout("1004-1", "无线蓝牙耳机");
        // 199.00 reaches the 100.00 coupon but not the 500.00 one
        assertEquals("-￥10.00", text(order, R.id.coupon_value));
        assertEquals("需付：￥189.00", text(order, R.id.sum_pay_value));
        order.findViewById(R.id.use_coupon_content).performClick();
        // Only the 100.00 coupon qualifies at 199.00, so the coupon list passed on holds just one
        // entry.
        assertEquals(1, ((ArrayList<?>) shadowOf(order).getNextStartedActivity().getSerializableExtra("coupon_list")).size());

        JSONObject placed = place(order);
        // 199.00 minus 10.00 gives 189.00, stored as 18900 fen. The discount entry holds the 10.00
        // as 1000 fen.
        assertEquals(18900, placed.optLong("pay_amount"));
        assertEquals("C10071", placed.optJSONArray("coupon_list").optJSONObject(0).optString("coupon_uid"));
        assertEquals(1000, placed.optJSONArray("order_discount_list").optJSONObject(0).optLong("discount_amount"));
        // used: the next checkout of the same goods offers no coupon
        CartOrderActivity2 again = checkout("1004-1", "无线蓝牙耳机");
        assertEquals("需付：￥199.00", text(again, R.id.sum_pay_value));
    }

    @Test
    public void pointsAtTheirRateAndABalanceEqualToTheRestPayTheOrder() {
        CartOrderActivity2 order = checkout("1012-1", "冰糖心苹果");
        // 79.90 due, which includes the 10.00 postage (delivery_fee 1000 below).
        assertEquals("需付：￥79.90", text(order, R.id.sum_pay_value));
        order.findViewById(R.id.point_switch).performClick();
        ((EditText) order.findViewById(R.id.point_edit)).setText("1500");
        // cut to the 1000 points held, worth 10.00
        assertEquals("1000", text(order, R.id.point_edit));
        // 1000 points at 0.01 each are worth 10.00. That stays under the 30% cap, which on 79.90
        // would be 23.97.
        assertEquals("-￥10.00", text(order, R.id.pointAmount));
        order.findViewById(R.id.balance_switch).performClick();
        ((EditText) order.findViewById(R.id.balance_edit)).setText("69.9");
        assertEquals("69.9", text(order, R.id.balance_edit));
        // 79.90 minus 10.00 of points minus 69.90 of balance leaves 0.00.
        assertEquals("需付：￥0.00", text(order, R.id.sum_pay_value));

        order.findViewById(R.id.cart_order_go_pay).performClick();
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        // With nothing left to pay, the order screen opens PaySuccessActivity instead of an order
        // detail, so place() is not used here.
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        JSONObject placed = last();
        assertEquals(30, placed.optInt("order_status"));
        assertEquals(0, placed.optLong("pay_amount"));
        // The postage is kept as delivery_fee even though pay_amount is 0.
        assertEquals(1000, placed.optLong("delivery_fee"));
        // Both deductions are stored in fen, balance first: 69.90 becomes 6990 and 10.00 becomes
        // 1000.
        assertEquals("[{\"discount_code\":\"1\",\"discount_desc\":\"余额抵扣\",\"discount_amount\":6990},"
                + "{\"discount_code\":\"2\",\"discount_desc\":\"积分抵扣\",\"discount_amount\":1000}]", placed.optJSONArray("order_discount_list").toString());
    }

    @Test
    public void mineBalanceOpensTheRechargeAndOnlyAPaidRechargeRaisesTheBalanceAndShowsInTheHistory() throws InterruptedException {
        MainActivity main = mineTab();
        String before = text(main, R.id.user_balance);
        main.findViewById(R.id.voucher_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeBalanceAct.class.getName(), open.getComponent().getClassName());
        RechargeBalanceAct recharge = Robolectric.buildActivity(RechargeBalanceAct.class, open).setup().get();
        GridView grid = (GridView) recharge.findViewById(R.id.gridView);
        // The recharge grid offers three choices. Position 1 is the one whose amount shows 180.00.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        assertTrue(text(recharge, R.id.amount), text(recharge, R.id.amount).contains("180.00"));

        recharge.findViewById(R.id.pay).performClick();
        // The pay tap finishes the recharge screen and starts the pay centre, which is built from
        // that intent.
        waitFor(recharge::isFinishing);
        MarketingPayCenterActivity center = Robolectric.buildActivity(MarketingPayCenterActivity.class,
                shadowOf(recharge).getNextStartedActivity()).setup().get();
        assertEquals("180.00", text(center, R.id.payAmount));
        center.findViewById(R.id.alipay_layout).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the shown balance unchanged; mineTab() reloads it on a new main
        // screen.
        assertEquals(before, text(mineTab(), R.id.user_balance));

        OrderTest.payByAlipay(center);
        // Turns the shown balance into fen. For example, "500.00 元" becomes 500.00 and then 50000;
        // the rounding removes floating-point error from the multiplication.
        long fen = Math.round(Double.parseDouble(before.replace(" 元", "")) * 100);
        // A paid 180.00 recharge adds 200.00, that is 20000 fen, to the balance.
        assertEquals(NumberUtil.getFormatPrice(fen + 20000) + " 元", text(mineTab(), R.id.user_balance));

        RechargeBalanceAct again = Robolectric.buildActivity(RechargeBalanceAct.class).setup().get();
        again.findViewById(R.id.historyLay).performClick();
        RechargeBalanceHistoryAct history = Robolectric.buildActivity(RechargeBalanceHistoryAct.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // The history loads asynchronously, so the test waits for the credited row before reading
        // all rows.
        waitFor(() -> LotteryTest.rows(history).contains("充值金额：200.00"));
        List<String> rows = LotteryTest.rows(history);
        assertTrue(rows.toString(), rows.contains("实付金额：180.00") && rows.contains("支付方式：支付宝支付"));
        // the unpaid recharge of the same offer is not listed
        assertEquals(1, rows.stream().filter("实付金额：180.00"::equals).count());
    }

    // ---- helpers ----

    /** The main shell on its mine tab, the wealth loaded. */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-looper tasks so the navigation bar exists before its tab is looked up
        // by tag.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.navigationNormal).findViewWithTag("/mine.html").performClick();
        // The balance counts as loaded once its text ends with the unit 元, the same suffix that
        // the recharge test strips.
        waitFor(() -> main.findViewById(R.id.user_balance) != null && text(main, R.id.user_balance).endsWith(" 元"));
        return main;
    }

    /** Puts one of the sku in the cart, ticks its row in the cart tab and opens 去结算's checkout, priced. */
    static CartOrderActivity2 checkout(String skuUid, String name) {
        // Adds a quantity of 1. The row is then found by the goods name, not by the sku.
        DetailCartTest.addToCart(skuUid, 1);
        MainActivity host = DetailCartTest.openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> DetailCartTest.row(list, name) != null);
        DetailCartTest.row(list, name).findViewById(R.id.shop_cart_select_lay).performClick();
        host.findViewById(R.id.shop_cart_go_pay).performClick();
        CartOrderActivity2 order = Robolectric.buildActivity(CartOrderActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // An empty due amount means pricing has not finished, so callers always receive a priced
        // screen.
        waitFor(() -> text(order, R.id.sum_pay_value).length() > 0);
        return order;
    }

    /** Taps 提交订单 and returns the order the server stored; the unpaid order's detail opens. */
    private static JSONObject place(CartOrderActivity2 order) {
        // The count is taken first. The wait below needs exactly one new stored order and a
        // started activity, so last() returns the order this tap created.
        int before = TradeState.orders(USER).size();
        order.findViewById(R.id.cart_order_go_pay).performClick();
        waitFor(() -> TradeState.orders(USER).size() == before + 1 && shadowOf(order).peekNextStartedActivity() != null);
        // An unpaid order opens OrderDetailActivity. A fully paid one would open
        // PaySuccessActivity and fail this check.
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        return last();
    }

    /**
     * Returns the user's newest stored order. It requires at least one order, since an empty list
     * makes get(-1) throw.
     */
    private static JSONObject last() {
        List<JSONObject> orders = TradeState.orders(USER);
        return orders.get(orders.size() - 1);
    }
}
