package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.OrderListFragment;

import java.util.function.BooleanSupplier;

import mallserver.ServerOrders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
        ServerOrders.reseed();
        final boolean[] done = {false};
        MKUserCenter.login("13800138000", "123456", 1, listener(done));
        waitFor(() -> done[0]);
        assertTrue(MKUserCenter.isLogin());
    }

    @Test
    public void statusTabsListTheUsersOrdersAndAnItemOpensTheOrderDetail() {
        MyOrderActivity orders = openOrders("1");
        OrderListFragment unpaid = tab(orders, MyOrderActivity.UNPAY);
        waitFor(() -> unpaid.mList.size() == 2);
        View row = row(unpaid, 0);
        assertEquals("SN9002", text(row, R.id.order_num));
        assertEquals("待支付", text(row, R.id.pay_status));
        assertEquals("￥204.00", text(row, R.id.total_money_value));
        assertEquals("共 1 件商品", text(row, R.id.good_num));
        assertEquals("取消订单", text(row, R.id.btn_center));
        assertEquals("立即支付", text(row, R.id.btn_right));
        assertEquals("SN9001", text(row(unpaid, 1), R.id.order_num));

        OrderListFragment all = tab(orders, MyOrderActivity.ALLORDER);
        waitFor(() -> all.mList.size() == 6);
        assertEquals("待收货", text(row(all, 0), R.id.pay_status));
        assertEquals("确认收货", text(row(all, 0), R.id.btn_right));

        ListView items = (ListView) row.findViewById(R.id.list);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("无线蓝牙耳机", text(item, R.id.name));
        item.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9002", detail.getStringExtra("order_uid"));
    }

    @Test
    public void detailShowsTheOrderWithItsAddressDeductionsAndActions() {
        OrderDetailActivity detail = openDetail("9002");
        waitFor(() -> "待支付".equals(text(detail.getWindow().getDecorView(), R.id.status)));
        View screen = detail.getWindow().getDecorView();
        assertEquals("SN9002", text(screen, R.id.num));
        assertEquals("￥10.00", text(screen, R.id.express));
        assertEquals("￥204.00", text(screen, R.id.total));
        ViewGroup discounts = (ViewGroup) detail.findViewById(R.id.disCountLay);
        assertEquals(1, discounts.getChildCount());
        assertEquals("积分：", text(discounts.getChildAt(0), R.id.discount_desc));
        assertEquals("-￥5.00", text(discounts.getChildAt(0), R.id.discount_value));
        assertEquals("张三  13800138000", text(screen, R.id.default_cart_contact));
        assertEquals("浙江省-杭州市-西湖区", text(screen, R.id.default_cart_area));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_left_detail).getVisibility());
        assertEquals("取消订单", text(screen, R.id.btn_center_detail));
        assertEquals("立即支付", text(screen, R.id.btn_right_detail));
    }

    // ---- helpers ----

    private static MyOrderActivity openOrders(String tab) {
        Intent intent = new Intent().putExtra("order_type", tab);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    private static OrderDetailActivity openDetail(String orderUid) {
        Intent intent = new Intent().putExtra("order_uid", orderUid).putExtra("fragmentTag", -1);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /** The list fragment of a status tab (0 = all). */
    private static OrderListFragment tab(MyOrderActivity orders, int status) {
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
        ViewGroup parent = (ViewGroup) list.getView();
        return list.adapter.getView(position, null, parent);
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static MKOrder serverOrder(String orderUid) {
        final MKBaseObject[] reply = new MKBaseObject[1];
        final boolean[] done = {false};
        MKOrderCenter.getOrder(orderUid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                reply[0] = baseObject;
                done[0] = true;
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return reply[0] == null ? null : ((MKOrderResponse) reply[0]).getData().getOrder();
    }

    private static MKBusinessListener listener(final boolean[] done) {
        return new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                done[0] = true;
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                throw new AssertionError(baseObject.getMsg());
            }

            @Override
            public void onError() {
                throw new AssertionError("network error");
            }
        };
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
