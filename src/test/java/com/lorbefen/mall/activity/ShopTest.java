/*
 * Exercises the shop pages as a user reaches them. Links are followed from MainActivity through
 * Nav, and each activity is built from the intent the previous screen started. Loads are awaited
 * with waitFor on the row texts that LotteryTest.rows collects. Setup only waits for a session and
 * logs no one in, so tests start logged out until the collect test logs in itself. serverShop
 * reads shop 101 back from the server to check collect state after taps.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.brilelia.lib.multiple.shop.MKShopCenter;
import com.brilelia.lib.multiple.shop.detail.MKShopDetailResponse;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The shop home page and its item groups, reached as the app joins them, against the stand-in's shops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class ShopTest {

    /**
     * Kept for resource strings when openShop builds the shop link.
     */
    private Application app;

    @Before
    public void waitForTheSession() {
        app = RuntimeEnvironment.getApplication();
        // Waits for a session without logging in; the collect test relies on starting logged out.
        MallTestApplication.session();
    }

    @Test
    public void shopLinkOpensTheShopPageWithItsCouponsAndGoodsAndSearchesWithinTheShop() {
        ShopDetailActivity shop = openShop();
        // Rows are the texts collected from the shop page's list, so header, coupon and goods rows
        // are all matched by text.
        List<String> rows = LotteryTest.rows(shop);
        assertTrue(rows.toString(), rows.contains("数码旗舰店"));
        assertTrue(rows.contains("￥20.00"));
        assertTrue(rows.contains("满199减20"));
        assertTrue(rows.contains("头戴式降噪耳机"));
        assertTrue(rows.contains("手机支架"));
        // an odd last item leaves the second half of its row empty; a price not above the selling
        // price is not shown as an original price
        View lastRow = row(shop, "手机支架");
        assertEquals(View.GONE, lastRow.findViewById(R.id.goods2).getVisibility());
        assertEquals(View.GONE, row(shop, "快充充电器").findViewById(R.id.origin_price2).getVisibility());

        // The left half of that row opens the item detail with item_uid 1025.
        row(shop, "头戴式降噪耳机").findViewById(R.id.goods1).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1025", detail.getStringExtra("item_uid"));

        // "All goods" opens the goods list filtered by shop_id 101, and the search bar below
        // passes the same shop_id.
        row(shop, "全部商品").findViewById(R.id.shopAllItem).performClick();
        Intent all = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("101", all.getStringExtra("shop_id"));

        shop.findViewById(R.id.searchLay).performClick();
        Intent search = shadowOf(shop).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("101", search.getStringExtra("shop_id"));
    }

    @Test
    public void collectingAShopAsksALoggedOutUserToLogInThenTheServerHoldsItUntilUncollected() {
        ShopDetailActivity shop = openShop();
        View collect = shop.findViewById(R.id.collectLay);
        assertFalse(collect.isSelected());
        // While logged out, the tap opens login with the "collect-shop" context instead of
        // collecting.
        collect.performClick();
        Intent login = shadowOf(shop).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("collect-shop", login.getStringExtra("loginContext"));

        MallTestApplication.logIn("13800138000");
        // Posting LoginEvent with the same context resumes the pending collect on the open shop
        // page.
        EventBus.getDefault().post(new LoginEvent("collect-shop"));
        waitFor(collect::isSelected);
        // The server then reports the shop as collected; the second tap brings it back to 0.
        assertEquals(1, serverShop().getIs_collected());

        collect.performClick();
        waitFor(() -> !collect.isSelected());
        assertEquals(0, serverShop().getIs_collected());

        // a shop the server doesn't have: the tap does nothing
        ShopDetailActivity.start(shop, "999");
        ShopDetailActivity none = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // Waits for the load to end before tapping, so the tap meets a page whose load is done.
        waitFor(() -> !none.isLoading());
        none.findViewById(R.id.collectLay).performClick();
        // Runs any work the tap posted before checking that nothing was selected.
        ShadowLooper.idleMainLooper();
        assertFalse(none.findViewById(R.id.collectLay).isSelected());
    }

    @Test
    public void itemGroupsOfTheShopOpenTheGoodsOfAGroup() {
        ShopDetailActivity shop = openShop();
        row(shop, "商品分类").findViewById(R.id.shopItemClassify).performClick();
        Intent groupsLink = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopItemGroupActivity.class.getName(), groupsLink.getComponent().getClassName());
        ShopItemGroupActivity groups = Robolectric.buildActivity(ShopItemGroupActivity.class, groupsLink).setup().get();
        // The first row is the all-goods entry, so the two server groups follow it.
        waitFor(() -> LotteryTest.rows(groups).contains("充电配件"));
        assertEquals("[所有商品, 耳机音箱, 充电配件]", LotteryTest.rows(groups).toString());

        ListView list = groups.findViewById(R.id.listView);
        // Position 2 is the third row, the second group, which maps to G101-2; the group screen
        // finishes after the pick.
        list.performItemClick(null, 2, 2);
        Intent goods = shadowOf(groups).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("101", goods.getStringExtra("shop_id"));
        assertEquals("G101-2", goods.getStringExtra("item_group_uid"));
        assertEquals("充电配件", goods.getStringExtra("title"));
        assertTrue(groups.isFinishing());
    }

    @Test
    public void pickingAStoreListsTheSellersPickUpStoresAndReturnsTheOneTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StoreListActivity.startForResult(main, 1, true);
        Intent pick = shadowOf(main).getNextStartedActivity();
        StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, pick).setup().get();
        waitFor(() -> LotteryTest.rows(stores).contains("徐家汇店"));
        List<String> rows = LotteryTest.rows(stores);
        assertTrue(rows.toString(), rows.contains("人民广场店"));
        assertFalse(rows.contains("陆家嘴店"));

        ListView list = ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView();
        // the list's first row is its pull header
        list.performItemClick(null, 2, 2);
        assertTrue(stores.isFinishing());
        // The tapped store comes back as a serialized MKStore under RESULT_STORE, together with
        // its seller id.
        Intent result = shadowOf(stores).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
        assertEquals("ST-3", ((MKStore) result.getSerializableExtra("RESULT_STORE")).getStore_uid());
        assertEquals(1L, result.getLongExtra("SELLER_ID", 0));
    }

    private ShopDetailActivity openShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shop URL is built from the host and url_shop strings plus the shop_id query, as a
        // web link would be.
        Nav.from(main).toUri("http://" + app.getString(R.string.host) + app.getString(R.string.url_shop) + "?shop_id=101");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), link.getComponent().getClassName());
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, link).setup().get();
        // Waits for the all-goods row, taken as the sign that the page has finished loading.
        waitFor(() -> LotteryTest.rows(shop).contains("查看全部商品"));
        return shop;
    }

    private static View row(ShopDetailActivity shop, String text) {
        return LotteryTest.row((ListView) shop.findViewById(R.id.listView), text);
    }

    private static com.brilelia.lib.multiple.shop.detail.MKShopDetail serverShop() {
        // Always reads shop 101, the one openShop opens.
        MKShopDetailResponse reply = MallTestApplication.reply(l -> MKShopCenter.getShopDetail("101", l));
        return reply.getData().getShop();
    }
}
