/*
 * Checks offer and service flows by driving the mall's screens under Robolectric with
 * MallTestApplication. Each test builds an activity, polls with waitFor until loaded data appears,
 * taps views, and follows the intent a tap started by building the next activity from it.
 * DetailCartTest and LotteryTest supply the shared steps for opening details, filling the cart and
 * reading list rows. Tests that depend on per-user state register a new account first, so coupons
 * and cart contents from one test never reach another. The Weibo test changes a static share
 * answer and restores it in a finally block.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.DetailCartTest.addToCart;
import static com.lorbefen.mall.activity.DetailCartTest.openCartTab;
import static com.lorbefen.mall.activity.DetailCartTest.openDetail;
import static com.lorbefen.mall.activity.DetailCartTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.account.AccountTests;
import com.lorbefen.mall.account.CouponTest;
import com.sina.weibo.sdk.WeiboStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.udesk.UdeskConversationActivity;

/** The home title link, a shop's own goods and coupons, sale sets, a 满减 offer, customer service and Weibo share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class OffersAndServiceTest {

    /**
     * Runs before every test, so each one starts from MallTestApplication.session().
     */
    @Before
    public void waitForTheSession() {
        MallTestApplication.session();
    }

    @Test
    public void theHomeTitleOpensItsLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // The home list fills asynchronously, so the row is only clicked once its text has
        // appeared.
        waitFor(() -> LotteryTest.rows(home).contains("热卖推荐"));
        LotteryTest.row(home, "热卖推荐").performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        // The title travels as a query parameter of the intent's data URI, not as an extra.
        assertEquals("热卖推荐", list.getData().getQueryParameter("title"));
    }

    @Test
    public void theShopsSearchAllGoodsAndGroupsListItsOwnGoods() {
        // The whole shop lists four goods. The group uid narrows this to two, and the keyword
        // keeps only the two titles containing it. The comparison is order-sensitive, so the
        // server's order is checked too.
        assertGoods(new Intent().putExtra("shop_id", "101"), "头戴式降噪耳机", "快充充电器", "手机支架", "降噪耳机快充套装");
        assertGoods(new Intent().putExtra("shop_id", "101").putExtra("item_group_uid", "G101-2"), "快充充电器", "手机支架");
        assertGoods(new Intent().putExtra("shop_id", "101").putExtra("keyword", "耳机"), "头戴式降噪耳机", "降噪耳机快充套装");
    }

    @Test
    public void aShopCouponIsReceivedOnceAndShowsInMyCoupons() {
        // A new account holds none of the shop's coupons, so the first tap must succeed.
        AccountTests.registerNew("13900139901");
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("shop_id", "101")).setup().get();
        waitFor(() -> LotteryTest.rows(shop).contains("满199减20"));
        couponLine(shop).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap must be refused. The count of exactly one below shows that it also added
        // no duplicate.
        couponLine(shop).performClick();
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

        CouponManageActivity coupons = Robolectric.buildActivity(CouponManageActivity.class).setup().get();
        waitFor(() -> CouponTest.names(coupons).contains("满199减20"));
        assertEquals(1, CouponTest.names(coupons).stream().filter("满199减20"::equals).count());
    }

    @Test
    public void aSaleSetsStripOpensItsSetsAndTheSetGoesIntoTheCartAsOneBlock() {
        AccountTests.registerNew("13900139902");
        DetailActivity detail = openDetail("1028");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sale_set_block).getVisibility());
        // Only one sale set is offered for item 1028.
        assertEquals("共1款", ((TextView) detail.findViewById(R.id.sale_set_num)).getText().toString());
        detail.findViewById(R.id.sale_set_pics).performClick();
        Intent sets = shadowOf(detail).getNextStartedActivity();
        SaleSetActivity saleSets = Robolectric.buildActivity(SaleSetActivity.class, sets).setup().get();
        ExpandableListView list = (ExpandableListView) saleSets.findViewById(R.id.sale_set_list);
        // Group 0 is the only set. Its price and savings are read from the adapter's group view,
        // because the list does not lay views out in the test.
        View set = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("￥238.00", text(set, R.id.saleSetPrice));
        assertEquals("￥258.00", text(set, R.id.originPrice));
        // 258.00 original minus 238.00 set price gives the 20.00 saved.
        assertEquals("省￥20.00", text(set, R.id.saveMoney));
        // Child 1 of the set is its second member; the cart check below expects the members in the
        // same order.
        assertEquals("快充充电器", text(list.getExpandableListAdapter().getChildView(0, 1, true, null, list), R.id.name));

        // The whole set is added as a single sku, 1028-1, with quantity 1.
        addToCart("1028-1", 1);
        MainActivity host = openCartTab();
        RecyclerView cart = (RecyclerView) host.findViewById(R.id.list);
        // The set's block row carries R.id.label, so waiting for it waits for the set to appear in
        // the cart.
        waitFor(() -> rowWith(cart, R.id.label) != null);
        assertEquals("238.00", text(rowWith(cart, R.id.price), R.id.price));
        List<String> members = new ArrayList<>();
        // Children are walked in screen order, and only rows with a member name are kept. The
        // block therefore lists both members, and the comparison checks their order.
        for (int i = 0; i < cart.getChildCount(); i++) {
            TextView name = (TextView) cart.getChildAt(i).findViewById(R.id.shop_cart_name);
            if (name != null) {
                members.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("头戴式降噪耳机", "快充充电器"), members);
        // Ticking the block's select area ticks the set as one unit, so the total is the set price
        // and not the members' prices.
        rowWith(cart, R.id.label).findViewById(R.id.shop_cart_select_lay).performClick();
        assertEquals("合计：￥238.00", ((TextView) host.findViewById(R.id.shop_cart_sum_money)).getText().toString());
        host.findViewById(R.id.shop_cart_go_pay).performClick();
        CartOrderActivity2 order = Robolectric.buildActivity(CartOrderActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> LotteryTest.text(order, R.id.sum_pay_value).length() > 0);
        // The due amount is still 238.00 when the order opens.
        assertEquals("需付：￥238.00", LotteryTest.text(order, R.id.sum_pay_value));
    }

    @Test
    public void theManjianOfferShowsItsReductionInTheCartAndItsGiftLinkOpensTheGift() {
        AccountTests.registerNew("13900139903");
        DetailActivity detail = openDetail("1026");
        TextView offer = (TextView) detail.findViewById(R.id.manjian_text);
        assertEquals("满100.00元，减10.00元，包邮，赠送 手机支架", offer.getText().toString());
        Spanned spanned = (Spanned) offer.getText();
        // The first clickable span is the gift name. Calling onClick directly stands in for a tap
        // on that span.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(offer);
        // The gift link opens the detail of item 1027, passing its uid in the item_uid extra.
        assertEquals("1027", shadowOf(detail).getNextStartedActivity().getStringExtra("item_uid"));

        // Two units are added so that the cart can show the reduction in its title.
        addToCart("1026-1", 2);
        MainActivity host = openCartTab();
        RecyclerView cart = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> rowWith(cart, R.id.title) != null);
        assertTrue(text(rowWith(cart, R.id.title), R.id.title).endsWith("满100.00元 减10.00元, 送赠品"));
    }

    @Test
    public void customServiceOpensTheStandInsConversationWithTheUsersToken() {
        DetailActivity detail = openDetail("1025");
        detail.findViewById(R.id.customServiceLay).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        UdeskConversationActivity screen = Robolectric.buildActivity(UdeskConversationActivity.class, chat).setup().get();
        // The conversation screen's content view has a TextView as its first child. The assertion
        // passes the shown text as its message, so a failure prints it.
        String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("客服域名：mall.udesk.example"));
        // The user id shown must equal the session token stored in MKStorage.
        assertTrue(shown, shown.contains("用户标识：" + MKStorage.getStringValue("session_token", "")));
    }

    @Test
    public void aWeiboShareReachesItsStandInAndTheSheetShowsItsAnswer() {
        DetailActivity detail = openDetail("1025");
        detail.findViewById(R.id.more).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_sina);
        // the item's picture is fetched for the share first; no WeChat here, and a cancelled Weibo share says so
        sheet.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toast keeps the next waitFor from passing on the old cancel
        // message.
        ShadowToast.reset();
        WeiboStandIn.setShareAnswer(WeiboStandIn.SHARE_OK);
        try {
            sheet.performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring the cancel answer in finally keeps the static answer unchanged for later
            // tests, even if an assertion fails.
            WeiboStandIn.setShareAnswer(WeiboStandIn.SHARE_CANCEL);
        }
    }

    // ---- helpers ----

    private static String text(View row, int id) {
        // The id must name a TextView inside row; otherwise the cast or the null view throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A goods list opened with the extras comes to show just these goods, in this order. */
    private static void assertGoods(Intent extras, String... names) {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, extras).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
        List<String> shown = new ArrayList<>();
        // Each poll rebuilds the whole list from the adapter, so partial reads from earlier polls
        // never pile up.
        waitFor(() -> {
            shown.clear();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh cell for every position.
                View cell = grid.getAdapter().getView(i, null, grid);
                // Cells without a visible title are skipped and do not count as goods.
                if (cell.findViewById(R.id.title) != null && cell.findViewById(R.id.title).getVisibility() == View.VISIBLE) {
                    shown.add(text(cell, R.id.title));
                }
            }
            return shown.equals(Arrays.asList(names));
        });
    }

    /** The first coupon line of the shop page. */
    private static View couponLine(ShopDetailActivity shop) {
        // Finds the shop list row holding the coupon text and returns its first child, the line
        // that reacts to the tap.
        return ((ViewGroup) LotteryTest.row((ListView) shop.findViewById(R.id.listView), "满199减20")).getChildAt(0);
    }
}
