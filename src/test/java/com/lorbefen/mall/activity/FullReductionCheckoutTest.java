/*
 * An end-to-end test of the full-reduction offer. It registers a fresh account, adds an address
 * through MKConsigneeCenter and waits for its listener, then reads the new user's id. It checks
 * out the charger twice through OrderCheckoutTest.checkout: first one charger below the threshold,
 * then two. After paying, it reads the placed order back from TradeState by that user id and
 * compares the stored amounts in cents.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.OrderCheckoutTest.checkout;
import static com.lorbefen.mall.activity.LotteryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.account.AccountTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import mallserver.TradeState;

/** The 满减 offer M101 of the charger 1026 (59.00): 满100减10, postage free, the phone stand 1027 as its gift. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class FullReductionCheckoutTest {

    @Test
    public void twoChargersReachTheOfferTheCheckoutTakesItsReductionAndShowsTheGiftAndTheOrderIsStoredSo() {
        AccountTests.registerNew("13900139911");
        MKConsignee home = new MKConsignee();
        home.setConsignee("赵六");
        home.setMobile("13900139911");
        home.setProvince("上海市");
        home.setCity("上海市");
        home.setArea("黄浦区");
        home.setTown("");
        home.setAddress("中山路1号");
        // A one-element array lets the listener lambda flag completion, and waitFor polls that
        // flag.
        boolean[] added = {false};
        MKConsigneeCenter.addConsigneeWithLL(home, MallTestApplication.listener(added));
        waitFor(() -> added[0]);
        // This id is the key for TradeState.orders when the stored order is read below.
        long user = MallTestApplication.<MKUserInfoResponse>reply(MKUserCenter::getUserInfo).getData().getUser().getId();

        // one charger is short of 100.00: no reduction, and 10.00 postage under 99.00
        CartOrderActivity2 one = checkout("1026-1", "快充充电器");
        // 59.00 plus 10.00 postage gives 69.00, and the reduction row stays hidden.
        assertEquals("需付：￥69.00", text(one, R.id.sum_pay_value));
        assertEquals(View.GONE, one.findViewById(R.id.layDetailManjian).getVisibility());

        // back in the cart, a second one: 118.00 less 10.00, the gift at 0
        CartOrderActivity2 order = checkout("1026-1", "快充充电器");
        // 2 × 59.00 = 118.00 reaches 100.00, so 10.00 comes off; the offer's free postage adds no
        // fee, which leaves 108.00.
        assertEquals("需付：￥108.00", text(order, R.id.sum_pay_value));
        assertEquals("-￥10.00", text(order, R.id.mjAmount));
        assertEquals(View.VISIBLE, order.findViewById(R.id.layDetailManjian).getVisibility());
        // rows returns the visible texts of every bound order line; the gift's name line and its
        // 0.00 price must both be among them.
        List<String> lines = LotteryTest.rows((ListView) order.findViewById(R.id.listView));
        assertTrue(lines.toString(), lines.contains("   手机支架") && lines.contains("¥0.00"));

        order.findViewById(R.id.cart_order_go_pay).performClick();
        // Both conditions are awaited so the stored order is read only after the pay click has
        // finished and moved on.
        waitFor(() -> TradeState.orders(user).size() == 1 && shadowOf(order).peekNextStartedActivity() != null);
        JSONObject placed = TradeState.orders(user).get(0);
        // Amounts are stored in cents: 108.00 is 10800, and the 10.00 reduction is stored as 1000.
        assertEquals(10800, placed.optLong("pay_amount"));
        assertEquals(0, placed.optLong("delivery_fee"));
        assertEquals("{\"discount_code\":\"FullReductionTool\",\"discount_desc\":\"满减\",\"discount_amount\":1000}",
                placed.optJSONArray("order_discount_list").optJSONObject(0).toString());
        // The gift is the second order line, after the charger.
        JSONObject gift = placed.optJSONArray("order_item_list").optJSONObject(1);
        assertEquals("1027-1", gift.optString("sku_uid"));
        assertEquals(0, gift.optLong("payment_amount"));
    }
}
