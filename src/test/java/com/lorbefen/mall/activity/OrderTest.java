/*
 * Drives the order screens end to end under Robolectric. Each test builds activities from intents,
 * waits for their asynchronous loads with waitFor, and taps views. It then checks both what the
 * screen shows and the order as the server now reports it through serverOrder. The @Before step
 * runs ahead of every test, so each one starts from the same six seeded orders and a logged-in
 * user. Helpers find a status tab's fragment, build a row from its adapter, and click or read
 * views by id or label. Tests that change the static PayTask result status put it back in a
 * finally block so it cannot leak into later tests.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.OrderListFragment;
import com.lorbefen.mall.listeners.RechargeBalanceCallback;
import com.lorbefen.mall.nav.Nav;

import mallserver.ServerOrders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders, order detail and their actions, through the app's screens against the server stand-in,
 * whose seed orders (mall-data.json "orders") are put back before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class OrderTest {

    @Before
    public void logInWithTheSeedOrders() {
        MallTestApplication.server();
        // Reseeding undoes what earlier tests changed, such as the cancelled 9001, the deleted
        // 9006 or the refunded item of 9004, so counts like two unpaid and six in all hold in
        // every test.
        ServerOrders.reseed();
        // The same number appears on the detail's contact line, so the seeded address belongs to
        // this login.
        MallTestApplication.logIn("13800138000");
    }

    @Test
    public void statusTabsListTheUsersOrdersAndAnItemOpensTheOrderDetail() {
        // The tab goes in as a string extra; the link test shows "3" leaving the pager on item 3.
        MyOrderActivity orders = openOrders("1");
        // tab() finds the fragment by its "type" argument, not by pager position, so tabs the
        // pager has not shown yet still resolve when their fragments are attached.
        OrderListFragment unpaid = tab(orders, MyOrderActivity.UNPAY);
        // mList fills asynchronously; waitFor polls until both seeded unpaid orders are there,
        // SN9002 listed before SN9001.
        waitFor(() -> unpaid.mList.size() == 2);
        // row() builds a fresh view from the adapter, so its texts reflect mList as it is at this
        // point.
        View row = row(unpaid, 0);
        assertEquals("SN9002", text(row, R.id.order_num));
        assertEquals("待支付", text(row, R.id.pay_status));
        assertEquals("￥204.00", text(row, R.id.total_money_value));
        assertEquals("共 1 件商品", text(row, R.id.good_num));
        assertEquals("取消订单", text(row, R.id.btn_center));
        assertEquals("立即支付", text(row, R.id.btn_right));
        assertEquals("SN9001", text(row(unpaid, 1), R.id.order_num));

        // The all-orders tab holds all six seeded orders, and its first row is not the first
        // unpaid one, so each tab keeps its own ordering.
        OrderListFragment all = tab(orders, MyOrderActivity.ALLORDER);
        waitFor(() -> all.mList.size() == 6);
        assertEquals("待收货", text(row(all, 0), R.id.pay_status));
        assertEquals("确认收货", text(row(all, 0), R.id.btn_right));

        // Each order row nests a ListView of its items; the item view comes from that inner
        // adapter.
        ListView items = (ListView) row.findViewById(R.id.list);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("无线蓝牙耳机", text(item, R.id.name));
        // The row shows "SN9002" but the started intent carries the bare uid "9002".
        item.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9002", detail.getStringExtra("order_uid"));
    }

    @Test
    public void detailShowsTheOrderWithItsAddressDeductionsAndActions() {
        OrderDetailActivity detail = openDetail("9002");
        // The status text is the sign that the detail has loaded; the other fields are read only
        // after it appears.
        waitFor(() -> "待支付".equals(text(detail.getWindow().getDecorView(), R.id.status)));
        View screen = detail.getWindow().getDecorView();
        assertEquals("SN9002", text(screen, R.id.num));
        assertEquals("￥10.00", text(screen, R.id.express));
        assertEquals("￥204.00", text(screen, R.id.total));
        // disCountLay gets one child per deduction; order 9002 carries only the points deduction,
        // so exactly one child is expected.
        ViewGroup discounts = (ViewGroup) detail.findViewById(R.id.disCountLay);
        assertEquals(1, discounts.getChildCount());
        assertEquals("积分：", text(discounts.getChildAt(0), R.id.discount_desc));
        assertEquals("-￥5.00", text(discounts.getChildAt(0), R.id.discount_value));
        assertEquals("张三  13800138000", text(screen, R.id.default_cart_contact));
        assertEquals("浙江省-杭州市-西湖区", text(screen, R.id.default_cart_area));
        // For an unpaid order the left button is hidden, the centre one cancels and the right one
        // pays; the invalid order below shows delete on the left instead.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_left_detail).getVisibility());
        assertEquals("取消订单", text(screen, R.id.btn_center_detail));
        assertEquals("立即支付", text(screen, R.id.btn_right_detail));
    }


    @Test
    public void cancellingAnUnpaidOrderFromTheListMakesItInvalidOnTheServer() {
        MyOrderActivity orders = openOrders("1");
        OrderListFragment unpaid = tab(orders, MyOrderActivity.UNPAY);
        waitFor(() -> unpaid.mList.size() == 2);
        // The second row is SN9001; its centre button opens a confirm dialog whose method_two view
        // is the one that goes ahead.
        row(unpaid, 1).findViewById(R.id.btn_center).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定取消吗？", text(ask.getWindow().getDecorView(), R.id.pay_type_label));
        ask.findViewById(R.id.method_two).performClick();
        // After the cancel the list reloads with only 9002 left, while the server still holds 9001
        // with its status changed to 20.
        waitFor(() -> unpaid.mList.size() == 1);
        assertEquals("9002", unpaid.mList.get(0).getOrder_uid());
        assertEquals(20, serverOrder("9001").getOrder_status());
    }

    @Test
    public void deletingAnInvalidOrderFromItsDetailRemovesItFromTheServer() {
        // 9006 is the seeded order in the invalid state, the only one whose detail offers delete.
        OrderDetailActivity detail = openDetail("9006");
        waitFor(() -> "无效单".equals(text(detail.getWindow().getDecorView(), R.id.status)));
        assertEquals("删除订单", text(detail.getWindow().getDecorView(), R.id.btn_left_detail));
        detail.findViewById(R.id.btn_left_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        // The detail finishes once the delete is done; the server then returns no data, so
        // serverOrder yields null.
        waitFor(detail::isFinishing);
        assertEquals(null, serverOrder("9006"));
    }

    @Test
    public void confirmingReceiptMovesTheOrderFromToReceiveToToComment() {
        // Tab "3" lists only 9004 among the seeded orders.
        MyOrderActivity orders = openOrders("3");
        OrderListFragment toReceive = tab(orders, MyOrderActivity.UNRECEIVE);
        waitFor(() -> toReceive.mList.size() == 1);
        row(toReceive, 0).findViewById(R.id.btn_right).performClick();
        // This confirm dialog's button is reached by its label, so click() walks the whole dialog
        // view tree.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> toReceive.mList.isEmpty());
        // When the last row goes, the fragment shows its null_order_list placeholder in place of
        // the list.
        assertEquals(View.VISIBLE, toReceive.getView().findViewById(R.id.null_order_list).getVisibility());
        // 9004 ends at status 50 on the server; the comment test starts from 9005, so the two do
        // not share data.
        assertEquals(50, serverOrder("9004").getOrder_status());
    }

    @Test
    public void payingFromTheListOpensTheDetailWhenUnpaidAndTheResultWhenPaid() {
        MyOrderActivity orders = openOrders("1");
        OrderListFragment unpaid = tab(orders, MyOrderActivity.UNPAY);
        waitFor(() -> unpaid.mList.size() == 2);
        // The right button on SN9002 opens a pay sheet inside MyOrderActivity. Idling the main
        // looper runs its posted work so the overlay and price are set before the asserts.
        row(unpaid, 0).findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.black_background).getVisibility());
        // The sheet shows the amount without the currency sign: row "￥204.00" becomes "204.00".
        assertEquals("204.00", text(orders.getWindow().getDecorView(), R.id.pay_type_price));
        orders.findViewById(R.id.go_to_pay).performClick();
        // the Alipay stand-in answers unpaid: the order's detail opens
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        // getNextStartedActivity pops the intent, so a later call in this test sees only
        // activities started after this point.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9002", next.getStringExtra("order_uid"));
        // The order stays at status 10 because the payment answered unpaid.
        assertEquals(10, serverOrder("9002").getOrder_status());

        // A fresh detail is built with the same extras rather than from the popped intent.
        OrderDetailActivity detail = openDetail("9002");
        waitFor(() -> "立即支付".equals(text(detail.getWindow().getDecorView(), R.id.btn_right_detail)));
        // Sets the static result to the code the paid path expects; the finally puts back "6001"
        // even when waitFor fails, so other tests keep the unpaid answer.
        PayTask.setResultStatus("9000");
        try {
            detail.findViewById(R.id.btn_right_detail).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            detail.findViewById(R.id.go_to_pay).performClick();
            waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        } finally {
            PayTask.setResultStatus("6001");
        }
        Intent paid = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        // The result screen is built from the intent the detail started, so its three texts come
        // from that intent's data.
        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
        View screen = result.getWindow().getDecorView();
        assertEquals("订单号：9002", text(screen, R.id.order_uid));
        assertEquals("付款金额：￥204.00元", text(screen, R.id.pay_money));
        assertEquals("付款方式：支付宝支付", text(screen, R.id.pay_type));
        // Its order button leads back to the same order's detail, with uid 9002 again.
        result.findViewById(R.id.pay_success_order).performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("9002", again.getStringExtra("order_uid"));
    }

    @Test
    public void logisticsOfAShippedOrderShowsItsCarrierAndTrackingLines() {
        MyOrderActivity orders = openOrders("3");
        OrderListFragment toReceive = tab(orders, MyOrderActivity.UNRECEIVE);
        waitFor(() -> toReceive.mList.size() == 1);
        // On a to-receive row the centre button opens logistics for that order.
        row(toReceive, 0).findViewById(R.id.btn_center).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), intent.getComponent().getClassName());
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
        // The pager's adapter is set once the logistics arrive. The idle afterwards runs the page
        // setup that was posted before reading the page.
        waitFor(() -> ((android.support.v4.view.ViewPager) express.findViewById(R.id.viewPager)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = express.getWindow().getDecorView();
        assertEquals(View.GONE, express.findViewById(R.id.pagerTitle).getVisibility());
        assertEquals("顺丰速运", text(screen, R.id.deliveryCompany));
        assertEquals("SF1000000001", text(screen, R.id.deliveryCode));
        ListView traces = (ListView) express.findViewById(R.id.listView);
        assertEquals(3, traces.getAdapter().getCount());
        // The trace at adapter position 1 is read, not position 0.
        View first = traces.getAdapter().getView(1, null, traces);
        assertEquals("快件已到达杭州西湖区营业点，派送中", text(first, R.id.desc));
    }

    @Test
    public void commentingAReceivedOrderSendsTheTextAndGradeAndFinishes() {
        // Tab "4" lists only 9005 among the seeded orders.
        MyOrderActivity orders = openOrders("4");
        OrderListFragment toComment = tab(orders, MyOrderActivity.UNCOMMENT);
        waitFor(() -> toComment.mList.size() == 1);
        row(toComment, 0).findViewById(R.id.btn_right).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), intent.getComponent().getClassName());
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        ListView list = (ListView) comment.findViewById(R.id.listView);
        // Views are built straight from the adapter: position 0 is the single item's block, with
        // grade and text, and position 1 is the footer holding sendComment.
        View block = list.getAdapter().getView(0, null, list);
        assertEquals("北欧风陶瓷马克杯", text(block, R.id.goodsName));
        block.findViewById(R.id.commentGradeOrdinary).performClick();
        ((TextView) block.findViewById(R.id.commentContent)).setText("杯子很好看");
        View footer = list.getAdapter().getView(1, null, list);
        footer.findViewById(R.id.sendComment).performClick();
        waitFor(comment::isFinishing);
        // After sending, the server holds 9005 at status 60.
        assertEquals(60, serverOrder("9005").getOrder_status());
    }

    @Test
    public void payCenterPaysWithTheTappedChannelAndHandsTheResultToItsCallbackOrSaysWhyNot() throws InterruptedException {
        // A bare Activity is enough as the caller, since start only launches the pay centre from
        // it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The amount goes in as 11500 and shows as "115.00", that is 11500 / 100 with two
        // decimals.
        MarketingPayCenterActivity.start(caller, "9001", 11500, new RechargeBalanceCallback(), false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MarketingPayCenterActivity center = Robolectric.buildActivity(MarketingPayCenterActivity.class, intent).setup().get();
        assertEquals("115.00", text(center.getWindow().getDecorView(), R.id.payAmount));
        assertEquals(View.GONE, center.findViewById(R.id.balance_layout).getVisibility());

        // The first tap uses the default PayTask result, so a failure toast shows and the centre
        // stays open.
        center.findViewById(R.id.alipay_layout).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(center.isFinishing());

        // payByAlipay waits past the tap guard and retries with the paid result; the centre
        // finishes and shows the success toast.
        payByAlipay(center);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // an order that needs no payment any more: the server's answer shows and the screen is free
        MarketingPayCenterActivity.start(caller, "9004", 5900, new RechargeBalanceCallback(), false);
        // 9004 is past payment, so the server refuses; 5900 would show as "59.00".
        MarketingPayCenterActivity shipped = Robolectric.buildActivity(MarketingPayCenterActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shipped.findViewById(R.id.alipay_layout).performClick();
        waitFor(() -> "订单无需支付".equals(ShadowToast.getTextOfLatestToast()));
        // isLoading being false shows the loading state was cleared after the server's refusal.
        assertFalse(shipped.isLoading());
    }

    @Test
    public void refundOfAShippedItemIsAppliedForAndTheOrderMovesUnderRights() {
        // 9004 awaits receipt, which is why its item shows a refund button in the detail.
        OrderDetailActivity detail = openDetail("9004");
        waitFor(() -> "待收货".equals(text(detail.getWindow().getDecorView(), R.id.status)));
        ListView items = (ListView) detail.findViewById(R.id.list);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("申请退款", text(item, R.id.refund));
        item.findViewById(R.id.refund).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(RefundServiceChooseActivity.class.getName(), intent.getComponent().getClassName());
        RefundServiceChooseActivity choose = Robolectric.buildActivity(RefundServiceChooseActivity.class, intent).setup().get();
        choose.findViewById(R.id.onlyRefund).performClick();
        intent = shadowOf(choose).getNextStartedActivity();
        // Choosing refund-only starts the form with TYPE_REFUND_ONLY; the 0 default would show a
        // missing extra.
        assertEquals(RefundFragmentActivity.TYPE_REFUND_ONLY, intent.getIntExtra("type", 0));
        RefundFragmentActivity refund = Robolectric.buildActivity(RefundFragmentActivity.class, intent).setup().get();
        // The cap of 59.00 matches the 5900 this order carries in the pay-centre test.
        assertEquals("最多可退￥59.00", text(refund.getWindow().getDecorView(), R.id.tv_max_amount));

        // Two picker dialogs follow: item state first, then reason. The second must be showing
        // before clickOnItem, hence the wait.
        refund.findViewById(R.id.layout_item_state).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        refund.findViewById(R.id.layout_reason).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("未收到货", text(refund.getWindow().getDecorView(), R.id.tv_reason));
        ((TextView) refund.findViewById(R.id.ed_amount)).setText("30.00");
        refund.findViewById(R.id.commit).performClick();
        waitFor(refund::isFinishing);
        // The server marks the first item of 9004 with refund_status 1.
        assertEquals(1, serverOrder("9004").getOrder_item_list()[0].getRefund_status());

        MyOrderActivity orders = openOrders("5");
        OrderListFragment rights = null;
        // The rights list is the fragment carrying KEY_ORDER_TYPE, which tab() skips; if several
        // match, the last one wins.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().containsKey("KEY_ORDER_TYPE")) {
                rights = (OrderListFragment) fragment;
            }
        }
        // Copied into a final local so the lambda below can read it.
        OrderListFragment inRights = rights;
        waitFor(() -> inRights.mList.size() == 1);
        View row = row(inRights, 0);
        assertEquals("SN9004", text(row, R.id.order_num));
        // Rows under rights hide the right-hand action button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_right).getVisibility());
    }

    @Test
    public void aMallLinkOpensMyOrdersOnItsTabAndAnOrderDetailLinkItsOrder() {
        // links are followed from the main shell, which loads the tab setting they are checked against
        MainActivity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link host comes from the app's own resources, so the link matches whatever host the
        // build uses.
        String host = "http://" + caller.getString(R.string.host);
        Nav.from(caller).toUri(host + "/my-order.html?order_type=3");
        Intent link = shadowOf(caller).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), link.getComponent().getClassName());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, link).setup().get();
        // The link's order_type=3 query lands the pager on item 3, as the string extra does.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.order_moretab_viewPager)).getCurrentItem());

        Nav.from(caller).toUri(host + "/order-detail.html?order_uid=9003");
        link = shadowOf(caller).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, link).setup().get();
        // 9003 awaits shipment, so its right button offers contact rather than payment.
        waitFor(() -> "待发货".equals(text(detail.getWindow().getDecorView(), R.id.status)));
        assertEquals("SN9003", text(detail.getWindow().getDecorView(), R.id.num));
        assertEquals("联系客服", text(detail.getWindow().getDecorView(), R.id.btn_right_detail));
    }

    @Test
    public void aUnionPayCancelledFromTheListShowsTheUnpaidTabAgain() {
        // Tab "0" opens on all orders, yet tab() still finds the unpaid fragment by its type.
        MyOrderActivity orders = openOrders("0");
        OrderListFragment unpaid = tab(orders, MyOrderActivity.UNPAY);
        waitFor(() -> unpaid.mList.size() == 2);
        row(unpaid, 0).findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing UnionPay before go_to_pay makes the sheet start the plugin for a result, not
        // call PayTask.
        orders.findViewById(R.id.union_pay_layout).performClick();
        orders.findViewById(R.id.go_to_pay).performClick();
        waitFor(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult plugin = shadowOf(orders).getNextStartedActivityForResult();
        // The plugin runs under request code 10 with the server's trade number "tn9002" for this
        // order.
        assertEquals(10, plugin.requestCode);
        assertEquals("tn9002", plugin.intent.getStringExtra("tn"));
        // the UnionPay stand-in answers cancelled
        shadowOf(orders).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        // The unpaid list reloads to both orders, the pager returns to item 1 and the order stays
        // at status 10.
        waitFor(() -> unpaid.mList.size() == 2);
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.order_moretab_viewPager)).getCurrentItem());
        assertEquals(10, serverOrder("9002").getOrder_status());
    }

    // ---- helpers ----

    /** Pays again in the pay center, Alipay answering paid this time; the center closes. */
    static void payByAlipay(MarketingPayCenterActivity center) throws InterruptedException {
        // Switches the static result to the paid code for this one attempt; the finally restores
        // "6001".
        PayTask.setResultStatus("9000");
        try {
            // the rows ignore a tap within 500 ms of the last one
            Thread.sleep(600);
            center.findViewById(R.id.alipay_layout).performClick();
            // The centre finishes only on a paid answer, so this wait ends the attempt.
            waitFor(center::isFinishing);
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    private static MyOrderActivity openOrders(String tab) {
        // order_type goes in as a string, not an int.
        Intent intent = new Intent().putExtra("order_type", tab);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    private static OrderDetailActivity openDetail(String orderUid) {
        Intent intent = new Intent().putExtra("order_uid", orderUid).putExtra("fragmentTag", -1);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /** The list fragment of a status tab (0 = all). */
    private static OrderListFragment tab(MyOrderActivity orders, int status) {
        // Scans the attached fragments; the rights list is also an OrderListFragment, so a
        // fragment with KEY_ORDER_TYPE is skipped. With no match, an AssertionError names the
        // status and fails the test.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderListFragment && fragment.getArguments().getInt("type") == status
                    && !fragment.getArguments().containsKey("KEY_ORDER_TYPE")) {
                return (OrderListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /** The row view the list shows for an order. */
    private static View row(OrderListFragment list, int position) {
        // The fragment's root serves as parent for layout params; a null convertView forces a new
        // row each call.
        ViewGroup parent = (ViewGroup) list.getView();
        return list.adapter.getView(position, null, parent);
    }

    /** Clicks the view showing the given text under root. */
    private static void click(View root, String label) {
        // Depth-first search: a matching TextView is clicked and its branch ends, but sibling
        // branches go on, so every view with that label gets clicked.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // Yields null when the id is absent, so waitFor conditions can poll before the view
        // exists.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The order as the server now holds it, null when it holds none. */
    public static MKOrder serverOrder(String orderUid) {
        // Asks the server for the order through MKOrderCenter.getOrder; a reply with no data means
        // the server holds no such order.
        MKOrderResponse reply = MallTestApplication.reply(l -> MKOrderCenter.getOrder(orderUid, l));
        return reply.getData() == null ? null : reply.getData().getOrder();
    }
}
