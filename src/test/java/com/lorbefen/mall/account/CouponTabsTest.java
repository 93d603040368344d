package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CouponManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CouponTabsTest {

    @Test
    public void aCodeRedeemedOnTheExpiredTabShowsTheUnusedCouponsUnderUnused() throws InterruptedException {
        AccountTests.registerNew("13900139208");
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> !coupons.isLoading());
        coupons.findViewById(R.id.coupon_right).performClick();
        waitFor(() -> !coupons.isLoading());

        ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("MALL2027");
        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> shown(coupons).equals(List.of("新年兑换券8元")));
        // every reload asked for has landed by now; the list is still the checked tab's
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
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
