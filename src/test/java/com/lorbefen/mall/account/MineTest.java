/*
 * Checks the mine tab of the main shell against seeded server data: name, level, balance, points,
 * coupons, the unread-message dot and the order-count badges. It then checks that each entry row
 * starts the matching activity. A second test adds the mine fragment hidden, shows it before the
 * activity has started, and expects its data to load once the activity resumes. A third hands the
 * push alias callback a result and advances the main looper to see the alias set again. Values
 * arrive asynchronously, so each group of fields is awaited before it is asserted.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.MyCollectionActivityM;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.jpush.PushService;

import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.TimeUnit;

import mallserver.ServerOrders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class MineTest {

    @Test
    public void mineTabShowsTheAccountsNameLevelWealthCouponsUnreadMessagesAndOrderBadgesAndOpensItsEntries() {
        // Resets the order fixtures so the badge counts below start from the known seed.
        ServerOrders.reseed();
        MallTestApplication.logIn(AccountTests.MOBILE);
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        // Tabs are found by the tag they share with their fragments, here the mine page.
        main.findViewById(R.id.navigationNormal).findViewWithTag("/mine.html").performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("/mine.html") instanceof MineFragment
                && "128.00 元".equals(text(main, R.id.user_balance)));
        // Level, coupon count and message dot are awaited together, rather than assumed present as
        // soon as the balance shows.
        waitFor(() -> "普通会员".equals(text(main, R.id.userLevel))
                && !"0".equals(text(main, R.id.couponNum))
                && main.findViewById(R.id.message_notify).getVisibility() == View.VISIBLE);
        assertEquals("商城用户", text(main, R.id.user_name));
        assertEquals("350", text(main, R.id.userPoint));
        assertEquals("2", text(main, R.id.couponNum));
        // the seed orders: two unpaid, one paid, one shipped, one received, none in refund
        waitFor(() -> main.findViewById(R.id.unpay_num).getVisibility() == View.VISIBLE);
        // Joining four badge texts and the refund badge's visibility into one string lets a single
        // assert report all five. View.GONE is 8, so the expected text is "2 1 1 1 8".
        assertEquals("2 1 1 1 " + View.GONE, text(main, R.id.unpay_num) + " " + text(main, R.id.unsend_num) + " "
                + text(main, R.id.unreceive_num) + " " + text(main, R.id.uncomment_num) + " " + main.findViewById(R.id.weiquan_num).getVisibility());

        main.findViewById(R.id.mine_address).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(AddressManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mine_coupon).performClick();
        assertEquals(CouponManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mine_collection).performClick();
        assertEquals(MyCollectionActivityM.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mine_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shell.pause().stop().destroy();
    }

    @Test
    public void theMineTabShownBeforeItsViewsAreMadeLoadsOnceTheyAre() {
        MallTestApplication.logIn(AccountTests.MOBILE);
        // Only created, not started, so the fragment transactions below run before the activity
        // starts.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = shell.get();
        MineFragment mine = MineFragment.newInstance();
        // commitNow applies each transaction at once, so the fragment is added hidden and then
        // shown while the activity is still only created.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, mine, "/mine.html").hide(mine).commitNow();
        main.getSupportFragmentManager().beginTransaction().show(mine).commitNow();
        shell.start().resume().visible();
        // The balance must still load once the activity reaches resumed and visible.
        waitFor(() -> "128.00 元".equals(text(main, R.id.user_balance)));
        shell.pause().stop().destroy();
    }

    @Test
    public void aPushAliasThatTimedOutIsSetAgainAMinuteLater() {
        MallTestApplication.session();
        // Calls the alias callback directly with result 6002 for alias 10001.
        PushService.mAliasCallback.gotResult(6002, "10001", null);
        // Runs any main-looper work due within the next 60 seconds, which covers a retry the
        // callback posts with a delay up to that long.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("10001", JPushInterface.getAlias());
    }

    private static String text(MainActivity main, int id) {
        // Casts by id, so the id must name a TextView in the current layout.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
