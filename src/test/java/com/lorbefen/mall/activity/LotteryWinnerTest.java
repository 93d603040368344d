/*
 * Drives the lottery screens end to end for user 10003 under Robolectric. The first test joins
 * round L1007 until it fills and pays part of it from the balance. It then waits out the draw and
 * checks the winning code against the rule screen's two numbers and the past-winners list. The
 * second test comments on a won round from the user's lottery list, then finds that comment among
 * round L1008's posts. Each step builds the next activity from the intent the previous one
 * started, since Robolectric starts nothing by itself. The row, rows and text helpers come from
 * LotteryTest.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.LotteryTest.row;
import static com.lorbefen.mall.activity.LotteryTest.rows;
import static com.lorbefen.mall.activity.LotteryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.JoinLotteryDialog;
import com.lorbefen.mall.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The draw of a lottery round and the winner's post, for user 10003 (balance 5.00 in the data file):
 * the round cf1007 (3 entries, 1 taken, drawn 4 s after it fills) and the round cf1008, which
 * 10003 won; no other test uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class LotteryWinnerTest {

    @Before
    public void logIn() {
        // A fresh session and log-in run before each test, so both tests act as the same user.
        MallTestApplication.session();
        MallTestApplication.logIn("13800138003");
    }

    @Test
    public void aRoundThatFillsWaitsForItsDrawThenShowsTheCodeTheRuleGivesAndItsWinner() throws InterruptedException {
        LotteryDetailAct detail = open("L1007");
        // Join opens the entry dialog, which attaches only after the main looper runs; that is why
        // the looper idles before the dialog is looked up by tag.
        detail.findViewById(R.id.join).performClick();
        ShadowLooper.idleMainLooper();
        JoinLotteryDialog join = (JoinLotteryDialog) detail.getSupportFragmentManager().findFragmentByTag("joinLottery");
        // One press of more raises the entry count so that the user's entries, with the one
        // already taken, fill the round's three; the later comment on codes 10000002 and 10000003
        // rests on this.
        join.getDialog().findViewById(R.id.more).performClick();
        join.getDialog().findViewById(R.id.join).performClick();
        CartOrderActivity2 checkout = Robolectric.buildActivity(CartOrderActivity2.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The pay sum appears only once checkout has loaded the order, so the address and balance
        // steps wait for it.
        waitFor(() -> text(checkout, R.id.sum_pay_value).length() > 0);
        // With no address on file this opens the address picker; its result comes back through
        // receiveResult, because activities built apart pass no results by themselves.
        checkout.findViewById(R.id.null_address).performClick();
        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee_uid("c3");
        consignee.setConsignee("王五");
        consignee.setMobile("13800138003");
        consignee.setAddress("人民路3号");
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("consignee", consignee));
        ShadowLooper.idleMainLooper();
        // 2.00 of the 5.00 balance goes on this order, and the idle lets the edit reach the sum
        // before paying.
        checkout.findViewById(R.id.balance_switch).performClick();
        ((EditText) checkout.findViewById(R.id.balance_edit)).setText("2");
        ShadowLooper.idleMainLooper();
        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());

        // The round is opened anew so its state is read after the purchase: a full round shows as
        // awaiting its draw, with a countdown running.
        LotteryDetailAct waiting = open("L1007");
        assertTrue(rows(waiting).toString(), rows(waiting).contains("待开奖"));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.countDown).getVisibility());
        // the countdown ends at the draw time and the screen reloads the round
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> rows(waiting).contains("已开奖"));
        String code = null;
        // Keeps the last row starting with the winning-code label; substring(5) drops that
        // five-character label and leaves the digits.
        for (String text : rows(waiting)) {
            code = text.startsWith("中奖号码：") ? text.substring(5) : code;
        }

        row(waiting, "已开奖").findViewById(R.id.rule).performClick();
        LotteryRuleAct rule = Robolectric.buildActivity(LotteryRuleAct.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
        waitFor(() -> !text(rule, R.id.openNumB).isEmpty());
        long a = Long.parseLong(text(rule, R.id.openNumA));
        // openNumB may carry a bracketed note; the regex strips everything from the first
        // parenthesis, so "12345(...)" parses as 12345.
        long b = Long.parseLong(text(rule, R.id.openNumB).replaceAll("\\(.*", ""));
        // The code is (a + b) mod 3 plus 10000001, which is always one of the round's three codes:
        // for a + b = 14, 14 % 3 = 2 and the code is 10000003.
        assertEquals(String.valueOf((a + b) % 3 + 10000001), code);
        assertEquals(2, ((ListView) rule.findViewById(R.id.listView)).getAdapter().getCount());

        row(waiting, "往期中奖").performClick();
        PastLotteryWinnerAct winners = Robolectric.buildActivity(PastLotteryWinnerAct.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(winners).contains("期号：3004002"));
        // codes 10000002 and 10000003 are the user's, 10000001 the earlier entry's
        View won = row(((com.brilelia.uikit.component.refresh.PullToRefreshListView) winners.findViewById(R.id.listView)).getRefreshableView(), "期号：3004002");
        assertEquals("中奖号码：" + code, ((TextView) won.findViewById(R.id.winNum)).getText().toString());
        // The masked winner is whoever holds the drawn code: the earlier entrant for 10000001,
        // this user for either other code.
        assertEquals("中奖者：" + ("10000001".equals(code) ? "139****5678" : "138****8003") + "(中国)",
                ((TextView) won.findViewById(R.id.winnerName)).getText().toString());
    }

    @Test
    public void theWinnerPostsFromMyLotteryAndThePostShowsInTheWinnersPosts() {
        // This main activity only serves as the context from which MyLotteryAct.open starts the
        // lottery list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyLotteryAct.open(main);
        MyLotteryAct mine = Robolectric.buildActivity(MyLotteryAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // no running entry: the tab shows its way to the lottery at once
        ListView running = LotteryTest.pageList(mine, 0);
        // Polls the running tab's visible children until one holds the go-to-lottery link.
        waitFor(() -> {
            for (int i = 0; i < running.getChildCount(); i++) {
                if (running.getChildAt(i).findViewById(R.id.goLottery) != null) {
                    return true;
                }
            }
            return false;
        });
        ((ViewPager) mine.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2 lists the won rounds; round 3004001 there carries the comment button.
        waitFor(() -> rows(mine, 2).contains("期号：3004001"));
        LotteryTest.row(mine, 2, "期号：3004001").findViewById(R.id.comment).performClick();
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView form = (ListView) comment.findViewById(R.id.listView);
        // Position 1 of the form's adapter holds the send button and position 0 the text field;
        // both are built straight from the adapter rather than found on screen.
        View footer = form.getAdapter().getView(1, null, form);
        footer.findViewById(R.id.sendComment).performClick();
        // Sending with no text is refused by a toast and leaves the screen open.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) form.getAdapter().getView(0, null, form).findViewById(R.id.commentContent)).setText("耳机音质很好");
        footer.findViewById(R.id.sendComment).performClick();
        // A successful post finishes the comment screen.
        waitFor(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // Back from the lottery list starts the main shell on the Mine tab and closes this screen.
        mine.onBackPressed();
        Intent back = shadowOf(mine).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("/mine.html", back.getStringExtra("tag"));
        assertTrue(mine.isFinishing());

        LotteryDetailAct detail = open("L1008");
        row(detail, "晒单").performClick();
        LotteryCommentListAct posts = Robolectric.buildActivity(LotteryCommentListAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(posts).contains("耳机音质很好"));
    }

    private static LotteryDetailAct open(String itemUid) {
        // Routes the round's detail URL through Nav from a main activity and builds the detail
        // screen from the intent that Nav started. It then waits for the participation-count row,
        // which appears only once the round has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Nav.from(main).toUri("http://" + main.getString(R.string.host) + main.getString(R.string.url_lottery_detail) + "?item_uid=" + itemUid);
        LotteryDetailAct detail = Robolectric.buildActivity(LotteryDetailAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(detail).contains("参与人次"));
        return detail;
    }
}
