package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CouponManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CouponTabsTest {

    @Test
    public void aCodeRedeemedOnTheExpiredTabShowsTheUnusedCouponsUnderUnused() throws Exception {
        AccountTests.registerNew("13900139208");
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> !coupons.isLoading());
        coupons.findViewById(R.id.coupon_right).performClick();
        waitFor(() -> !coupons.isLoading());

        // the app's calls are held and run newest first, so a reload asked for earlier lands last
        Deque<Runnable> held = new ArrayDeque<>();
        Field executor = MKNetwork.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object pool = executor.get(MKNetwork.getInstance());
        executor.set(MKNetwork.getInstance(), new AbstractExecutorService() {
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
            while (!held.isEmpty()) {
                held.pop().run();
                ShadowLooper.idleMainLooper();
            }
        } finally {
            executor.set(MKNetwork.getInstance(), pool);
        }
        assertTrue(((RadioButton) coupons.findViewById(R.id.coupon_left)).isChecked());
        assertEquals(List.of("新年兑换券8元"), shown(coupons));
    }

    private static List<String> shown(CouponManageActivity coupons) {
        ListView list = (ListView) coupons.findViewById(R.id.coupon_list).findViewById(android.R.id.list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            names.add(((TextView) adapter.getWrappedAdapter().getView(i, null, list).findViewById(R.id.coupon_condition)).getText().toString());
        }
        return names;
    }
}
