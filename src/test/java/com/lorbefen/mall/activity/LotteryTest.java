package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.JoinLotteryDialog;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The lottery round screens, reached as the app joins them, against the server stand-in's rounds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class LotteryTest {

    private Application app;

    @Before
    public void waitForTheSession() {
        app = RuntimeEnvironment.getApplication();
        waitFor(() -> MKStorage.getBizInfo() != null);
    }

    @Test
    public void lotteryLinkOpensTheRoundWithItsProgressStateAndJoinRecords() {
        LotteryDetailAct detail = openRound("L1001");
        List<String> rows = rows(detail);
        assertTrue(rows.toString(), rows.contains("智能手表 夺宝"));
        assertTrue(rows.contains("期号：3001003"));
        assertTrue(rows.contains("总需100人次"));
        assertTrue(rows.contains("剩余：53人次"));
        assertTrue(rows.contains("进行中"));
        // newest join first, mobiles masked
        assertTrue(rows.indexOf("136****5432") < rows.indexOf("138****8000"));
        assertTrue(rows.indexOf("138****8000") < rows.indexOf("139****5678"));
        assertFalse(detail.findViewById(R.id.join).isSelected());
        assertEquals(View.GONE, detail.findViewById(R.id.countDown).getVisibility());
    }

    @Test
    public void joiningAsksALoggedOutUserToLogInThenGoesToTheLotteryCheckoutWithTheChosenCount() {
        LotteryDetailAct detail = openRound("L1001");
        detail.findViewById(R.id.join).performClick();
        ShadowLooper.idleMainLooper();
        JoinLotteryDialog dialog = (JoinLotteryDialog) detail.getSupportFragmentManager().findFragmentByTag("joinLottery");
        View more = dialog.getDialog().findViewById(R.id.more);
        more.performClick();
        more.performClick();
        dialog.getDialog().findViewById(R.id.join).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LotteryDetailAct", login.getStringExtra("loginContext"));

        logIn();
        EventBus.getDefault().post(new LoginEvent("LotteryDetailAct"));
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("is_lottery", false));
        assertEquals(1L, checkout.getLongExtra("SELLER_ID", 0));
        assertEquals(2, checkout.getIntExtra("source_type", 0));
        MKCartItem item = ((ArrayList<MKCartItem>) checkout.getSerializableExtra("cart_items")).get(0);
        assertEquals("LS1001", item.getSku_uid());
        assertEquals(3, item.getNumber());
        assertEquals(18, item.getItem_type());
    }

    @Test
    public void aRoundWaitingForItsDrawCountsDownAndRefusesToJoin() {
        LotteryDetailAct detail = openRound("L1004");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.countDown).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("0", text(detail, R.id.timer_hour));
        assertEquals("29", text(detail, R.id.timer_minute));
        assertTrue(rows(detail).contains("待开奖"));

        detail.findViewById(R.id.join).performClick();
        assertEquals("当前不可参与夺宝哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("joinLottery") == null);
    }

    // ---- helpers ----

    private LotteryDetailAct openRound(String itemUid) {
        // the main shell holds the tab links that Nav checks a link against
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Nav.from(main).toUri("http://" + app.getString(R.string.host) + app.getString(R.string.url_lottery_detail)
                + "?item_uid=" + itemUid);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryDetailAct.class.getName(), link.getComponent().getClassName());
        LotteryDetailAct detail = Robolectric.buildActivity(LotteryDetailAct.class, link).setup().get();
        waitFor(() -> rows(detail).contains("已参与记录") && rows(detail).size() > 12);
        return detail;
    }

    static void logIn() {
        final MKBaseObject[] reply = new MKBaseObject[1];
        MKUserCenter.login("13800138000", "123456", 1, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                reply[0] = baseObject;
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                reply[0] = baseObject;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(MKUserCenter.isLogin());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every row of the activity's list (listView), as its adapter binds them. */
    static List<String> rows(android.app.Activity activity) {
        View list = activity.findViewById(R.id.listView);
        ListView listView = list instanceof PullToRefreshListView
                ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, listView), texts);
        }
        return texts;
    }

    static View row(android.app.Activity activity, String text) {
        View list = activity.findViewById(R.id.listView);
        ListView listView = ((PullToRefreshListView) list).getRefreshableView();
        ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            List<String> texts = new ArrayList<>();
            texts(row, texts);
            if (texts.contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                into.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    static void waitFor(BooleanSupplier done) {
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
