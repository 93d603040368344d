/*
 * Tests the coupon screens against the server. The tests cover the status tabs for the fixed
 * account, redeeming a code once on a fresh account, and a redeem whose network calls run in
 * reversed order. They also cover the chooser an order opens, where a redeemed code adds a
 * tappable coupon. names reads each row's condition text through adapter, which unwraps a
 * HeaderViewListAdapter so that only coupons are counted.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CouponActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import android.app.Activity;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CouponTest {

    @Test
    public void theTabsListTheUsersCouponsByStatus() {
        MallTestApplication.logIn(AccountTests.MOBILE);
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        // The first tab loads during setup; the test waits until its two coupons have arrived.
        waitFor(() -> names(coupons).size() == 2);
        assertEquals(List.of("全场满100减10元", "新人专享5元券"), names(coupons));
        View first = adapter(coupons).getView(0, null, null);
        // The value is shown with two decimals.
        assertEquals("10.00", ((TextView) first.findViewById(R.id.coupon_value)).getText().toString());
        assertEquals("使用时间 : 2026-12-01 ~ 2027-01-31", ((TextView) first.findViewById(R.id.coupon_date)).getText().toString());

        coupons.findViewById(R.id.coupon_center).performClick();
        // Each tab click reloads the list, and the test waits until the whole list equals the
        // expected one.
        waitFor(() -> names(coupons).equals(List.of("双十一满200减20元")));
        coupons.findViewById(R.id.coupon_right).performClick();
        waitFor(() -> names(coupons).equals(List.of("国庆满50减5元")));
    }

    @Test
    public void aRedeemedCodeAddsAnUnusedCouponOnce() {
        AccountTests.registerNew("13900139201");
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> !coupons.isLoading());
        // A freshly registered user has no coupons.
        assertEquals(0, names(coupons).size());

        ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("MALL2027");
        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> names(coupons).equals(List.of("新年兑换券8元")));
        // After a redeem, the first tab ends up checked.
        assertEquals(true, ((RadioButton) coupons.findViewById(R.id.coupon_left)).isChecked());

        coupons.findViewById(R.id.search).performClick();
        // The same code a second time is refused with a toast.
        waitFor(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("NOSUCHCODE");
        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal adds to or removes from the list.
        assertEquals(1, names(coupons).size());
    }

    @Test
    public void aCodeRedeemedOnTheExpiredTabShowsTheUnusedCouponsUnderUnused() throws Exception {
        AccountTests.registerNew("13900139208");
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> !coupons.isLoading());
        // The redeem below starts on the expired tab.
        coupons.findViewById(R.id.coupon_right).performClick();
        waitFor(() -> !coupons.isLoading());

        // the app's calls are held and run newest first, so a reload asked for earlier lands last
        Deque<Runnable> held = new ArrayDeque<>();
        // MKNetwork's executor is swapped by reflection for one that only collects the calls.
        Field executor = MKNetwork.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object pool = executor.get(MKNetwork.getInstance());
        executor.set(MKNetwork.getInstance(), new AbstractExecutorService() {
            // push puts a call at the head and pop takes from the head, so calls run last in,
            // first out: if the click queues A then B, B runs first and A last.
            public void execute(Runnable call) { held.push(call); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return List.of(); }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        });
        try {
            ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("MALL2027");
            coupons.findViewById(R.id.search).performClick();
            // Each call runs on the test thread, then the idle delivers the reply it posted; a
            // call queued by that reply goes on top and runs next, until none are left.
            while (!held.isEmpty()) {
                held.pop().run();
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // The original pool is restored even if a call throws, so later tests use the real
            // executor.
            executor.set(MKNetwork.getInstance(), pool);
        }
        assertTrue(((RadioButton) coupons.findViewById(R.id.coupon_left)).isChecked());
        // Even with reversed completion, the unused tab ends up showing the redeemed coupon.
        assertEquals(List.of("新年兑换券8元"), names(coupons));
    }

    private static ListAdapter adapter(CouponManageActivity coupons) {
        // The coupon_list view holds a ListView with the id android.R.id.list.
        ListAdapter adapter = ((ListView) coupons.findViewById(R.id.coupon_list).findViewById(android.R.id.list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The conditions of the coupons My coupons lists, in order. */
    public static List<String> names(CouponManageActivity coupons) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = adapter(coupons);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null parent is enough here, because only the row's text is read.
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.coupon_condition)).getText().toString());
        }
        return names;
    }

    @Test
    public void anOrdersCouponIsChosenByATapAndARedeemedCodeJoinsTheListAtTheTop() {
        AccountTests.registerNew("13900139202");
        // The order is offered no coupons, so the empty layout shows at first.
        ArrayList<MKCoupon> offered = new ArrayList<>();
        ArrayList<MKCartOrder> lines = new ArrayList<>();
        MKCartOrder line = new MKCartOrder();
        // 199.00 of goods: the redeemed coupon's 80.00 threshold is reached
        line.setSku_uid("1004-1");
        line.setNumber(1);
        lines.add(line);
        Intent intent = new Intent().setClassName("com.jalmeza.mall", CouponActivity.class.getName())
                .putExtra("coupon_list", offered).putExtra("order_item_list", lines).putExtra("seller_id", "7");
        CouponActivity choose = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.null_coupon_layout).getVisibility());

        ((EditText) choose.findViewById(R.id.searchPopInput)).setText("MALL2027");
        choose.findViewById(R.id.search).performClick();
        ListView list = (ListView) choose.findViewById(R.id.coupon_list);
        // The redeemed coupon joins this screen's list without a reload from outside.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.coupon_layout).getVisibility());
        assertEquals("新年兑换券8元", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coupon_condition)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // The default of -2 tells a missing extra apart from any position the screen might set.
        assertEquals(0, result.getIntExtra("position", -2));
        assertEquals("7", result.getStringExtra("seller_id"));
        // The cast from the Serializable extra is unchecked; the tapped coupon comes back marked
        // as selected.
        List<MKCoupon> returned = (List<MKCoupon>) result.getSerializableExtra("coupon_list");
        assertEquals(true, returned.get(0).isSelect());
    }
}
