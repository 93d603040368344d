/*
 * Tests of joining a lottery round and paying for the entries with the account balance, logged in
 * as user 10002 before each test. join walks from a lottery link through the detail screen and the
 * join popup to CartOrderActivity2, and useBalance turns on balance payment and types an amount.
 * One test pays 2.00 entirely from the balance, then follows the success screen to the user's
 * lottery list. The other asks for 5 entries, more than the 3.00 balance covers, and checks that
 * the order is refused with a toast and nothing is stored or started.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.LotteryTest.text;
import static com.lorbefen.mall.activity.LotteryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.JoinLotteryDialog;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mallserver.TradeState;

/**
 * Joining a lottery round through its checkout: the entries are paid with the balance of user 10002
 * (3.00 yuan in the data file) on the round cf1006 (1.00 yuan an entry), which no other test joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class LotteryCheckoutTest {

    /**
     * Set in logIn and used by join to read the host and lottery link strings.
     */
    private Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        MallTestApplication.session();
        MallTestApplication.logIn("13800138002");
    }

    @Test
    public void entriesPaidWithTheBalanceJoinTheRoundAndShowInMyLottery() {
        // Two entries at 1.00 each come to 2.00.
        CartOrderActivity2 checkout = join(2);
        assertEquals("需付：￥2.00", text(checkout, R.id.sum_pay_value));
        // the prize is sent: the address screen (another area) answers with the consignee the user picked
        checkout.findViewById(R.id.null_address).performClick();
        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee_uid("c2");
        consignee.setConsignee("李四");
        consignee.setMobile("13800138002");
        consignee.setProvince("上海");
        consignee.setCity("上海市");
        consignee.setArea("浦东新区");
        consignee.setAddress("世纪大道2号");
        // getNextStartedActivity takes the picker's intent so the result is matched to it;
        // RESULT_OK with a consignee extra sets the delivery address.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("consignee", consignee));
        ShadowLooper.idleMainLooper();
        // 2.00 of the 3.00 balance covers the whole amount, so nothing remains to pay.
        useBalance(checkout, "2");
        assertEquals("需付：￥0.00", text(checkout, R.id.sum_pay_value));
        checkout.findViewById(R.id.cart_order_go_pay).performClick();

        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        PayInfo paid = (PayInfo) next.getSerializableExtra("payInfo");
        assertEquals(7, paid.getOrderType());
        // The test takes the last stored order of user 10002 as the one just placed.
        assertEquals(30, TradeState.orders(10002).get(TradeState.orders(10002).size() - 1).optInt("order_status"));

        // The success screen is built from the exact intent the checkout started, so it receives
        // the same payInfo.
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
        success.findViewById(R.id.pay_success_order).performClick();
        Intent mineLink = shadowOf(success).getNextStartedActivity();
        assertEquals(MyLotteryAct.class.getName(), mineLink.getComponent().getClassName());
        MyLotteryAct mine = Robolectric.buildActivity(MyLotteryAct.class, mineLink).setup().get();
        // Waits until the joined round appears in the list, then checks this user's count and the
        // round's progress, 2 taken of 50.
        waitFor(() -> rows(mine).contains("期号：3002002"));
        assertTrue(rows(mine).toString(), rows(mine).contains("我已参与：2人次"));
        assertTrue(rows(mine).contains("2/50"));
    }

    @Test
    public void aLotteryOrderTheBalanceDoesNotCoverIsRefusedBeforeItReachesTheServer() {
        // Five entries cost 5.00, more than the 3.00 balance.
        CartOrderActivity2 checkout = join(5);
        useBalance(checkout, "5");
        // the box is cut down to what the account holds, so part of the amount is still due
        assertTrue(text(checkout, R.id.sum_pay_value), !"需付：￥0.00".equals(text(checkout, R.id.sum_pay_value)));
        // The order count is taken before paying so the later comparison shows that no order was
        // added.
        int before = TradeState.orders(10002).size();
        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        // The toast is read right after the click; the idle that follows lets any posted work run
        // before the orders are counted again.
        assertEquals("请使用积分余额支付哦~", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals(before, TradeState.orders(10002).size());
        // No activity was started, so the checkout stays open.
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity());
    }

    /** Opens round L1006, joins with the given count in the join popup and opens the checkout it goes to. */
    private CartOrderActivity2 join(int count) {
        // MainActivity is built first because Nav resolves the link from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Nav.from(main).toUri("http://" + app.getString(R.string.host) + app.getString(R.string.url_lottery_detail)
                + "?item_uid=L1006");
        LotteryDetailAct detail = Robolectric.buildActivity(LotteryDetailAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(detail).contains("期号：3002002"));
        detail.findViewById(R.id.join).performClick();
        ShadowLooper.idleMainLooper();
        JoinLotteryDialog dialog = (JoinLotteryDialog) detail.getSupportFragmentManager().findFragmentByTag("joinLottery");
        // The popup starts at one entry and each more click adds one, so count − 1 clicks give
        // count entries.
        for (int i = 1; i < count; i++) {
            dialog.getDialog().findViewById(R.id.more).performClick();
        }
        dialog.getDialog().findViewById(R.id.join).performClick();
        // The popup's join click starts the checkout directly; its intent is taken and built into
        // a real CartOrderActivity2.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), next.getComponent().getClassName());
        CartOrderActivity2 checkout = Robolectric.buildActivity(CartOrderActivity2.class, next).setup().get();
        // Waits for either the filled pay sum or a toast, then asserts there is no toast, so a
        // failed load fails here with a clear cause.
        waitFor(() -> text(checkout, R.id.sum_pay_value).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The visible lotteryOrderNotify banner marks this checkout as a lottery order.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.lotteryOrderNotify).getVisibility());
        return checkout;
    }

    private static void useBalance(CartOrderActivity2 checkout, String yuan) {
        // The switch is turned on before the amount is typed, and the idle lets the pay sum
        // update; the box is cut down to what the account holds.
        checkout.findViewById(R.id.balance_switch).performClick();
        ((EditText) checkout.findViewById(R.id.balance_edit)).setText(yuan);
        ShadowLooper.idleMainLooper();
    }
}
