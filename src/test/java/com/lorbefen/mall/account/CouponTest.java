package com.lorbefen.mall.account;

import static com.lorbefen.mall.account.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CouponTest {

    @Test
    public void theTabsListTheUsersCouponsByStatus() {
        AccountTests.logIn();
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> names(coupons).size() == 2);
        assertEquals(List.of("全场满100减10元", "新人专享5元券"), names(coupons));
        View first = adapter(coupons).getView(0, null, null);
        assertEquals("10.00", ((TextView) first.findViewById(R.id.coupon_value)).getText().toString());
        assertEquals("使用时间 : 2026-12-01 ~ 2027-01-31", ((TextView) first.findViewById(R.id.coupon_date)).getText().toString());

        coupons.findViewById(R.id.coupon_center).performClick();
        waitFor(() -> names(coupons).equals(List.of("双十一满200减20元")));
        coupons.findViewById(R.id.coupon_right).performClick();
        waitFor(() -> names(coupons).equals(List.of("国庆满50减5元")));
    }

    @Test
    public void aRedeemedCodeAddsAnUnusedCouponOnceAndShowsTheUnusedTab() {
        AccountTests.registerNew("13900139201");
        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> !coupons.isLoading());
        coupons.findViewById(R.id.coupon_center).performClick();
        waitFor(() -> !coupons.isLoading());
        assertEquals(0, names(coupons).size());

        ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("MALL2027");
        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> names(coupons).equals(List.of("新年兑换券8元")));
        assertEquals(true, ((RadioButton) coupons.findViewById(R.id.coupon_left)).isChecked());

        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) coupons.findViewById(R.id.searchPopInput)).setText("NOSUCHCODE");
        coupons.findViewById(R.id.search).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, names(coupons).size());
    }

    private static ListAdapter adapter(CouponManageActivity coupons) {
        ListAdapter adapter = ((ListView) coupons.findViewById(R.id.coupon_list).findViewById(android.R.id.list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> names(CouponManageActivity coupons) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = adapter(coupons);
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.coupon_condition)).getText().toString());
        }
        return names;
    }
}
