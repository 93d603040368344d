/*
 * Robolectric tests of the main screen's list tab. The @Before step rewrites the stored biz_info
 * JSON so the navigation bar has valid set to 1 and gains a tab whose link path is /list.html.
 * Each test then builds MainActivity, clicks the navigation view tagged with that path, and idles
 * the main looper. It then finds the fragment under the same tag. Goods load asynchronously, so
 * the tests poll with MallTestApplication.waitFor before asserting on the grid's adapter.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.fragment.GoodsListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class GoodsListFragmentTest {

    @Before
    public void aMallWhoseBarHasAListTab() throws Exception {
        MallTestApplication.session();
        // Reads the biz_info that MallTestApplication.session() left in MKStorage; a missing value
        // would make the JSONObject constructor throw here.
        JSONObject bizInfo = new JSONObject(MKStorage.getStringValue("biz_info", null));
        // put returns the navigation_bar object itself, so bar edits the parsed tree in place and
        // the whole tree is written back below.
        JSONObject bar = bizInfo.getJSONObject("navigation_bar").put("valid", 1);
        // The first test expects this tab to be found by its link's path and its title bar to show
        // 数码, the link's title parameter.
        bar.getJSONArray("tab_list").put(new JSONObject().put("link", "http://m.mall.example/list.html?category_id=4&title=数码")
                .put("text", "数码").put("is_default", false));
        // Must be stored before any test builds MainActivity, since the activity is built after
        // this step.
        MKStorage.setStringValue("biz_info", bizInfo.toString());
    }

    @Test
    public void theListTabShowsItsCategoryAndOpensATappedItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation).findViewWithTag("/list.html").performClick();
        // Runs the work the click posted to the main looper, so the tab's fragment is attached
        // before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        GoodsListFragment tab = (GoodsListFragment) main.getSupportFragmentManager().findFragmentByTag("/list.html");
        View page = tab.getView();
        assertEquals("数码", ((TextView) page.findViewById(R.id.title_bar_center_default)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_left).getVisibility());
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.gridView)).getRefreshableView();
        // At least six cells must exist before the first six titles are read.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() >= 6);
        assertTrue(Browse.texts(grid, R.id.title, 6).contains("机械键盘"));

        View first = grid.getChildAt(0);
        // Taps 20 px inside the first cell's top-left corner, in grid coordinates, so the click
        // lands on item 0, whose uid is expected to be 1004.
        Browse.tap(grid, first.getLeft() + 20, first.getTop() + 20);
        // Robolectric records the started intent instead of launching it, so the detail intent and
        // its item_uid extra can be checked here.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("item_uid"));
    }

    @Test
    public void aRefreshThatFailsLeavesTheNextPageToFollowTheGoodsShown() throws Exception {
        // the tab lists the whole catalogue, more than one page
        JSONObject bizInfo = new JSONObject(MKStorage.getStringValue("biz_info", null));
        JSONArray tabs = bizInfo.getJSONObject("navigation_bar").getJSONArray("tab_list");
        // The last tab is the one added in @Before; its link loses category_id, and this must
        // happen before the activity is built on the next lines.
        tabs.getJSONObject(tabs.length() - 1).put("link", "http://m.mall.example/list.html?title=全部");
        MKStorage.setStringValue("biz_info", bizInfo.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation).findViewWithTag("/list.html").performClick();
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().findFragmentByTag("/list.html").getView();
        PullToRefreshGridView pull = (PullToRefreshGridView) page.findViewById(R.id.gridView);
        GridView grid = pull.getRefreshableView();
        // The first page is expected to hold exactly 20 goods, so a later count above 20 means a
        // second page arrived.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() == 20);
        // Reads PullToRefreshBase's private listener so the pull-down and pull-up handlers can be
        // called directly without simulating drag gestures.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 refresh = (PullToRefreshBase.OnRefreshListener2) listener.get(pull);

        String itemList = MKUrl.ITEM_LIST_GET;
        MKUrl.ITEM_LIST_GET = "http://127.0.0.1:1/item/list";   // nothing answers there
        refresh.onPullDownToRefresh(pull);
        // A toast marks the failed refresh as handled; the URL is restored only after that, so the
        // failing request never reaches the real address.
        MallTestApplication.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        MKUrl.ITEM_LIST_GET = itemList;
        // The next page must continue after the 20 goods shown, even though the refresh between
        // them failed.
        refresh.onPullUpToRefresh(pull);
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() > 20);
        // the grid's cells less the last, which may be its blank one
        Set<String> shown = new HashSet<>();
        // With, say, 40 cells, the first 39 are checked. If the failed refresh had made the next
        // page repeat the first one, duplicate uids would leave the set smaller than 39.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            shown.add(((MKItem) grid.getAdapter().getItem(i)).getItem_uid());
        }
        assertEquals(grid.getAdapter().getCount() - 1, shown.size());
    }

    @Test
    public void leavingTheListTabBeforeItsGoodsFailToLoadIsNoCrash() throws Exception {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        // a server that takes the request and drops it unanswered once the screen is left
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port and backlog 1 queues the connection. Nothing ever accepts
            // it, so the list request stays pending while the screen is torn down.
            MKUrl.ITEM_LIST_GET = "http://127.0.0.1:" + silent.getLocalPort() + "/item/list";
            shell.get().findViewById(R.id.navigation).findViewWithTag("/list.html").performClick();
            ShadowLooper.idleMainLooper();
            // Confirms the load started with the fragment attached.
            assertTrue(shell.get().getSupportFragmentManager().findFragmentByTag("/list.html").isAdded());
            // The activity is destroyed while the request is pending. Leaving the try block then
            // closes the socket, so the request fails only after the fragment is gone.
            shell.pause().stop().destroy();
        }
        // Waits a second so the failed request's handling happens while the test is still running.
        long failed = System.currentTimeMillis() + 1000;
        MallTestApplication.waitFor(() -> System.currentTimeMillis() > failed);
    }
}
