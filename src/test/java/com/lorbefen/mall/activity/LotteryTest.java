/*
 * Robolectric tests of the lottery screens: the round detail, the join popup and the hand-off to
 * login, the draw countdown, the user's lottery tabs with their codes and deletion, past winners
 * with the draw rule, and winners' posts. Each test opens a screen the way the app does, through a
 * Nav link from MainActivity or through MyLotteryAct.open, and then builds the activity from the
 * recorded intent. Assertions read what the list adapters bind: rows renders every row through
 * getView and collects the visible non-empty texts depth first, and row returns the first row that
 * contains a given text. The helpers have package visibility and are reused by the checkout tests.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryHistoryResp;
import com.lorbefen.mall.adapter.lottery.LotteryPagerAdapter;
import com.lorbefen.mall.custom.TitleBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lottery round screens, reached as the app joins them, against the server stand-in's rounds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class LotteryTest {

    /**
     * Set before each test and used to build the host and path of the links.
     */
    private Application app;

    @Before
    public void waitForTheSession() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test so each one starts with a session; only some tests log in
        // afterwards.
        MallTestApplication.session();
    }

    @Test
    public void lotteryLinkOpensTheRoundWithItsProgressStateAndJoinRecords() {
        LotteryDetailAct detail = openRound("L1001");
        // rows flattens the texts in row order, so the indexOf comparisons below compare positions
        // in the list.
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
        // The click adds JoinLotteryDialog under the tag "joinLottery"; idling commits the
        // fragment so findFragmentByTag can find it.
        detail.findViewById(R.id.join).performClick();
        ShadowLooper.idleMainLooper();
        JoinLotteryDialog dialog = (JoinLotteryDialog) detail.getSupportFragmentManager().findFragmentByTag("joinLottery");
        // a count typed past what an int holds stands for the most left, as a large one does
        EditText count = dialog.getDialog().findViewById(R.id.input);
        // A large count shows the capped text the input settles on. A count too big for an int
        // must settle on the same text, so it is clamped rather than rejected or wrapped.
        count.setText("9999");
        String most = count.getText().toString();
        count.setText("99999999999");
        assertEquals(most, count.getText().toString());
        // The count is reset to 1; two more clicks make 3, which appears as the cart item's number
        // below.
        count.setText("1");
        View more = dialog.getDialog().findViewById(R.id.more);
        more.performClick();
        more.performClick();
        dialog.getDialog().findViewById(R.id.join).performClick();
        // While logged out, join starts LoginActivity tagged with this screen's name. Posting a
        // LoginEvent with the same name makes the detail screen carry on to the checkout.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LotteryDetailAct", login.getStringExtra("loginContext"));

        MallTestApplication.logIn("13800138000");
        EventBus.getDefault().post(new LoginEvent("LotteryDetailAct"));
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("is_lottery", false));
        assertEquals(1L, checkout.getLongExtra("SELLER_ID", 0));
        assertEquals(2, checkout.getIntExtra("source_type", 0));
        // The checkout receives a list of cart items whose single item is the round's sku with the
        // chosen count of 3.
        MKCartItem item = ((ArrayList<MKCartItem>) checkout.getSerializableExtra("cart_items")).get(0);
        assertEquals("LS1001", item.getSku_uid());
        assertEquals(3, item.getNumber());
        assertEquals(18, item.getItem_type());
    }

    @Test
    public void aRoundWaitingForItsDrawCountsDownAndRefusesToJoin() {
        LotteryDetailAct detail = openRound("L1004");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.countDown).getVisibility());
        // Advancing the looper clock by 300 ms lets the countdown tick so the timer fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("0", text(detail, R.id.timer_hour));
        // the draw is 30 minutes after the server started, which may be more than a minute ago
        assertTrue(Integer.parseInt(text(detail, R.id.timer_minute)) < 30);
        assertTrue(rows(detail).contains("待开奖"));

        // For a round waiting for its draw, the click only shows a toast and never adds the popup.
        detail.findViewById(R.id.join).performClick();
        assertEquals("当前不可参与夺宝哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("joinLottery") == null);
    }


    @Test
    public void myRunningEntriesShowMyCountAndMyCodesOfTheRound() {
        MallTestApplication.logIn("13800138000");
        MyLotteryAct mine = openMine();
        // The tab loads in the background, so the test waits for the round before reading it.
        waitFor(() -> rows(mine).contains("期号：3001003"));
        List<String> rows = rows(mine);
        assertTrue(rows.toString(), rows.contains("我已参与：5人次"));
        // 47/100 is joined over total: 100 needed minus the 53 still left on the detail screen.
        assertTrue(rows.contains("47/100"));
        assertFalse(rows.contains("期号：3002001"));
        // The title bar's edit button is hidden on this tab and shown on the drawn tab (see the
        // tests below).
        assertEquals(View.GONE, mine.findViewById(R.id.title_bar_right).getVisibility());

        // myNumber opens the MyLotteryNum dialog with this user's codes, five of them for five
        // entries.
        row(mine, "期号：3001003").findViewById(R.id.myNumber).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment codes = (DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("MyLotteryNum");
        waitFor(() -> rows(codes.getDialog()).size() == 5);
        assertEquals("[10000031, 10000032, 10000033, 10000034, 10000035]", rows(codes.getDialog()).toString());
    }

    @Test
    public void aMyLotteryLinkOpensTheTabItNamesAndLoadsItOnce() {
        MallTestApplication.logIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the link's status is the tab's position: 2 = 已开奖
        Nav.from(main).toUri("http://" + app.getString(R.string.host) + app.getString(R.string.url_my_lottery) + "?status=2");
        MyLotteryAct mine = Robolectric.buildActivity(MyLotteryAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(mine).contains("期号：3001002"));
        // About 20 × 20 ms of idling and sleeping gives a repeated load time to add a second copy;
        // exactly one copy means the tab loaded once.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(2, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, rows(mine).stream().filter("期号：3001002"::equals).count());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.title_bar_right).getVisibility());
    }

    @Test
    public void drawnEntriesShowWinAndLossAndTheTickedOnesAreDeletedOnTheServer() {
        MallTestApplication.logIn("13800138000");
        MyLotteryAct mine = openMine();
        waitFor(() -> rows(mine).contains("期号：3001003"));
        ((ViewPager) mine.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(() -> rows(mine, 2).contains("期号：3001001"));
        List<String> drawn = rows(mine, 2);
        assertTrue(drawn.toString(), drawn.contains("期号：3001002"));
        // The round this user won offers a post button, and the other round keeps that button
        // hidden.
        assertEquals("晒单", ((TextView) row(mine, 2, "期号：3001002").findViewById(R.id.comment)).getText().toString());
        assertEquals(View.GONE, row(mine, 2, "期号：3001001").findViewById(R.id.comment).getVisibility());

        TitleBar title = mine.findViewById(R.id.titleBar);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.title_bar_right).getVisibility());
        // The right button switches to edit mode: its text changes and the delete bar appears on
        // the page.
        mine.findViewById(R.id.title_bar_right).performClick();
        assertEquals("完成", title.getRightText());
        View delete = page(mine, 2).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, page(mine, 2).findViewById(R.id.deleteLay).getVisibility());
        // Deleting with nothing ticked only shows a toast.
        delete.performClick();
        assertEquals("请先选择一个订单哦", ShadowToast.getTextOfLatestToast());
        // After 3001001 is ticked and deleted, it leaves the list while 3001002 stays.
        row(mine, 2, "期号：3001001").findViewById(R.id.select).performClick();
        delete.performClick();
        waitFor(() -> !rows(mine, 2).contains("期号：3001001"));
        assertTrue(rows(mine, 2).contains("期号：3001002"));

        // Asking the server for the history directly now returns one round, cf1002, so the delete
        // reached the server.
        MKLotteryHistoryResp history = MallTestApplication.reply(l -> MKLotteryCenter.getLotteryHistory(4, 0, 20, l));
        assertEquals(1, history.getData().getTotal_count());
        assertEquals("cf1002", history.getData().getCrowd_funding_result_list().get(0).getCrowd_funding().getCrowd_funding_uid());
    }

    @Test
    public void pastWinnersOfTheGoodsShowTheirCodesAndTheRuleShowsHowOneWasDrawn() {
        LotteryDetailAct detail = openRound("L1001");
        // The past-winners entry is a row in the detail list, and clicking it starts
        // PastLotteryWinnerAct.
        row(detail, "往期中奖").performClick();
        Intent past = shadowOf(detail).getNextStartedActivity();
        assertEquals(PastLotteryWinnerAct.class.getName(), past.getComponent().getClassName());
        PastLotteryWinnerAct winners = Robolectric.buildActivity(PastLotteryWinnerAct.class, past).setup().get();
        waitFor(() -> rows(winners).contains("中奖号码：10000009"));
        List<String> rows = rows(winners);
        assertTrue(rows.toString(), rows.contains("颜色：黑色"));
        assertTrue(rows.contains("原价：￥999.00"));
        assertTrue(rows.contains("中奖者：138****8000(中国)"));
        assertTrue(rows.indexOf("中奖号码：10000009") < rows.indexOf("中奖号码：10000003"));

        row(winners, "中奖号码：10000009").findViewById(R.id.rule).performClick();
        Intent ruleLink = shadowOf(winners).getNextStartedActivity();
        assertEquals("cf1002", ruleLink.getStringExtra("crowd_funding_uid"));
        LotteryRuleAct rule = Robolectric.buildActivity(LotteryRuleAct.class, ruleLink).setup().get();
        waitFor(() -> !text(rule, R.id.openNumB).isEmpty());
        // number A: the join times of the round as HHmmssSSS, added up
        assertEquals(String.valueOf(110245501L + 83000020L + 201209880L), text(rule, R.id.openNumA));
        // Number B is shown together with the round it was taken from.
        assertEquals("52807(第3001002期)", text(rule, R.id.openNumB));
        // One row per join time that is summed into number A.
        assertEquals(3, ((ListView) rule.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void winnersPostsOfTheGoodsAreListed() {
        LotteryDetailAct detail = openRound("L1001");
        row(detail, "晒单").performClick();
        Intent posts = shadowOf(detail).getNextStartedActivity();
        assertEquals(LotteryCommentListAct.class.getName(), posts.getComponent().getClassName());
        LotteryCommentListAct list = Robolectric.buildActivity(LotteryCommentListAct.class, posts).setup().get();
        waitFor(() -> rows(list).contains("运气真好，手表很漂亮"));
        // The list wraps its adapter with header rows, so the wrapped adapter's count is the real
        // number of posts: one.
        assertEquals(1, ((HeaderViewListAdapter) ((PullToRefreshListView) list.findViewById(R.id.listView))
                .getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
        View post = row(list, "运气真好，手表很漂亮");
        assertEquals(View.VISIBLE, post.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.img3).getVisibility());
        // Tapping an image opens a gallery dialog whose Banner pager has one page per image: two,
        // matching img1 and img2 shown and img3 hidden.
        post.findViewById(R.id.img1).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        assertEquals(2, ((ViewPager) ((Banner) gallery.findViewById(R.id.bigbanner)).getChildAt(0)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** My lottery entries, as the mine page opens them (MyLotteryAct.open). */
    private static MyLotteryAct openMine() {
        // MyLotteryAct.open starts the activity from main; that recorded intent is what gets
        // built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyLotteryAct.open(main);
        return Robolectric.buildActivity(MyLotteryAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list of tab page of MyLotteryAct. */
    static View page(MyLotteryAct mine, int page) {
        // Goes through LotteryPagerAdapter to the fragment of the given tab position and returns
        // its root view.
        return ((LotteryPagerAdapter) ((ViewPager) mine.findViewById(R.id.viewPager)).getAdapter()).getCurrentFragment(page).getView();
    }

    static ListView pageList(MyLotteryAct mine, int page) {
        // The tab's PullToRefreshListView wraps the ListView that holds the adapter.
        return ((PullToRefreshListView) page(mine, page).findViewById(R.id.listView)).getRefreshableView();
    }

    static List<String> rows(MyLotteryAct mine, int page) {
        return rows(pageList(mine, page));
    }

    static View row(MyLotteryAct mine, int page, String text) {
        return row(pageList(mine, page), text);
    }

    /**
     * Reads a dialog's list, such as the MyLotteryNum code list.
     */
    static List<String> rows(android.app.Dialog dialog) {
        return rows(((PullToRefreshListView) dialog.findViewById(R.id.listView)).getRefreshableView());
    }

    private LotteryDetailAct openRound(String itemUid) {
        // the main shell holds the tab links that Nav checks a link against
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Nav.from(main).toUri("http://" + app.getString(R.string.host) + app.getString(R.string.url_lottery_detail)
                + "?item_uid=" + itemUid);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryDetailAct.class.getName(), link.getComponent().getClassName());
        LotteryDetailAct detail = Robolectric.buildActivity(LotteryDetailAct.class, link).setup().get();
        // The text appears only once the round has been bound, so the caller gets a filled screen.
        waitFor(() -> rows(detail).contains("参与人次"));
        return detail;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every row of the activity's list (listView), as its adapter binds them. */
    static List<String> rows(android.app.Activity activity) {
        // MyLotteryAct has no list of its own, so this reads the list of the tab currently shown.
        if (activity instanceof MyLotteryAct) {
            MyLotteryAct mine = (MyLotteryAct) activity;
            return rows(mine, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem());
        }
        View list = activity.findViewById(R.id.listView);
        return rows(list instanceof PullToRefreshListView
                ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list);
    }

    static List<String> rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Unwrapping skips header and footer rows, so index i is always a data row.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<>();
        // A missing adapter gives an empty list, so waitFor can poll before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null as convertView binds a fresh view for each row, so every row is read
            // whether or not it is laid out on screen.
            texts(adapter.getView(i, null, listView), texts);
        }
        return texts;
    }

    static View row(android.app.Activity activity, String text) {
        if (activity instanceof MyLotteryAct) {
            MyLotteryAct mine = (MyLotteryAct) activity;
            return row(mine, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem(), text);
        }
        return row(((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView(), text);
    }

    static View row(ListView listView, String text) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Returns the first row whose texts contain this text exactly, and throws an
        // AssertionError when no row does.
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
        // Views that are not visible, and all their children, add nothing, so a hidden button's
        // text is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Empty texts are skipped so blank fields don't pad the list.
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


    private static void sleep() {
        try {
            // A short real sleep lets background loads finish between looper idles; an interrupt
            // fails the test.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
