/*
 * Drives the item detail page, the cart tab and checkout against the test server for one logged-in
 * user whose cart is emptied before each test. Cart contents are read back from the server with
 * cart(), and placed orders from TradeState, so UI steps are checked against stored state and not
 * only the screen. Cart rows are found by forcing a layout pass on the RecyclerView and searching
 * its children by view id and text. The exchange picker is found among the shell's fragments.
 * Special items cover seckill, group buy, and rising and falling auctions; due() rebuilds the
 * expected payable amount from the goods total minus the coupon the order page shows.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.listener;
import static com.lorbefen.mall.MallTestApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.BarterListFragment;
import com.lorbefen.mall.fragment.DetailFragment2;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.utils.DataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import mallserver.TradeState;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class DetailCartTest {

    @Before
    public void logInWithAnEmptyCart() {
        // Empties the cart so counts and positions below start from zero; all lines are removed in
        // one call, which is awaited.
        MallTestApplication.logIn("13800138000");
        List<MKCartItem> items = cart();
        // No remove call is made when the cart is already empty.
        if (!items.isEmpty()) {
            String[] uids = new String[items.size()];
            for (int i = 0; i < uids.length; i++) {
                uids[i] = items.get(i).getCart_item_uid();
            }
            final boolean[] removed = {false};
            MKCartCenter.removeCart(uids, listener(removed));
            waitFor(() -> removed[0]);
        }
    }

    @Test
    public void detailShowsTheItemAndAddsTheChosenSkuAndQuantityToTheCart() {
        DetailActivity detail = openDetail("1001");
        assertEquals("纯棉圆领T恤", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.findViewById(R.id.item_label).performClick();
        Dialog labels = ShadowDialog.getLatestDialog();
        assertEquals("服务说明", ((TextView) labels.findViewById(R.id.title)).getText().toString());
        labels.findViewById(R.id.ok).performClick();

        // The add-to-cart tap opens the SKU panel. sku_confirm exists only once the panel is
        // inflated, so the wait checks both for null and for being shown.
        detail.findViewById(R.id.addcart).performClick();
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        ViewGroup properties = (ViewGroup) detail.findViewById(R.id.sku_item_attr);
        // Picking the colour and size values selects the SKU the server later stores as 1001-4.
        clickText(properties, "黑色");
        clickText(properties, "L");
        // One tap on plus raises the quantity from 1 to 2.
        detail.findViewById(R.id.sku_plus).performClick();
        assertEquals("2", ((TextView) detail.findViewById(R.id.sku_number)).getText().toString());
        // Read before confirming, so the expected badge below is this value plus the 2 added; for
        // example, 3 becomes "5".
        int badge = DataUtil.getCartNum(detail);
        detail.findViewById(R.id.sku_confirm).performClick();

        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        List<MKCartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals("1001-4", cart.get(0).getSku_uid());
        assertEquals(2, cart.get(0).getNumber());
        // the badge is the local count plus what was added, not re-read from the server
        assertEquals(String.valueOf(badge + 2), ((TextView) detail.findViewById(R.id.cart_num)).getText().toString());
    }

    @Test
    public void buyNowHandsTheChosenSkuToTheOrderPageAndThePageLinksLeadOn() {
        Robolectric.buildActivity(MainActivity.class).setup(); // the shell under the page knows the tabs
        DetailActivity detail = openDetail("1005");
        detail.findViewById(R.id.brand_layout).performClick();
        Intent brand = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), brand.getComponent().getClassName());
        // brand_id is passed as a string, here "1".
        assertEquals("1", brand.getStringExtra("brand_id"));
        detail.findViewById(R.id.rl_goto_cart).performClick();
        Intent cartTab = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cartTab.getComponent().getClassName());
        assertEquals("/cart.html", cartTab.getStringExtra("tag"));

        // Buy now opens the same SKU panel, but its confirm goes straight to checkout instead of
        // adding to the cart.
        detail.findViewById(R.id.buy).performClick();
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        clickText((ViewGroup) detail.findViewById(R.id.sku_item_attr), "30");
        detail.findViewById(R.id.sku_confirm).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), buy.getComponent().getClassName());
        // Buy now passes source_type 2, while checkout from the cart passes 1, as checked further
        // down.
        assertEquals(2, buy.getIntExtra("source_type", 0));
        assertEquals(1L, buy.getLongExtra("SELLER_ID", 0));
        // The chosen SKU travels as serialized MKCartItem objects under cart_items.
        ArrayList<?> items = (ArrayList<?>) buy.getSerializableExtra("cart_items");
        assertEquals(1, items.size());
        assertEquals("1005-2", ((MKCartItem) items.get(0)).getSku_uid());
        assertEquals(1, ((MKCartItem) items.get(0)).getNumber());
    }

    @Test
    public void collectingAnItemIsKeptByTheServerAndUndoneOnTheNextTap() {
        DetailActivity detail = openDetail("1003");
        View collect = detail.findViewById(R.id.collect);
        // The collect view's tag tracks the state: "collect" before the tap and "collected" after
        // it.
        assertEquals("collect", collect.getTag());
        collect.performClick();
        waitFor(() -> "collected".equals(collect.getTag()));
        assertEquals("加入收藏成功", ShadowToast.getTextOfLatestToast());

        // A freshly opened page reads the state from the server again, which proves the collection
        // was stored.
        View again = openDetail("1003").findViewById(R.id.collect);
        assertEquals("collected", again.getTag());
        again.performClick();
        waitFor(() -> "collect".equals(again.getTag()));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("collect", openDetail("1003").findViewById(R.id.collect).getTag());
    }

    @Test
    public void cartChangesNumberSelectsChecksOutAndDeletes() {
        // Two apples and one mug.
        addToCart("1002-1", 2);
        addToCart("1003-2", 1);
        MainActivity host = openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> row(list, "北欧风陶瓷马克杯") != null && row(list, "烟台红富士苹果 5斤装") != null);

        View apples = row(list, "烟台红富士苹果 5斤装");
        apples.findViewById(R.id.plus).performClick();
        // One plus tap on a line of 2 makes 3, shown on the row and stored on the server.
        waitFor(() -> "3".equals(((TextView) row(list, "烟台红富士苹果 5斤装").findViewById(R.id.numberText)).getText().toString()));
        assertEquals(3, find(cart(), "1002-1").getNumber());

        // Select-all ticks both lines, so the pay button counts 3 apples plus 1 mug, 4 units.
        host.findViewById(R.id.all_select_layout).performClick();
        TextView goPay = (TextView) host.findViewById(R.id.shop_cart_go_pay);
        assertEquals("去结算(4)", goPay.getText().toString());
        goPay.performClick();
        Intent checkout = shadowOf(host).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1, checkout.getIntExtra("source_type", 0));
        assertEquals(2, ((ArrayList<?>) checkout.getSerializableExtra("cart_items")).size());

        // title_bar_right switches the cart into edit mode, where the row tick selects a line for
        // deletion and delete asks for confirmation.
        host.findViewById(R.id.title_bar_right).performClick();
        row(list, "北欧风陶瓷马克杯").findViewById(R.id.shop_cart_select_lay).performClick();
        host.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // method_two is the dialog button these tests use to confirm.
        dialog.findViewById(R.id.method_two).performClick();
        waitFor(() -> row(list, "北欧风陶瓷马克杯") == null);
        List<MKCartItem> left = cart();
        assertEquals(1, left.size());
        assertEquals("1002-1", left.get(0).getSku_uid());
    }

    @Test
    public void checkoutFromTheCartSettlesTheChosenItemsAndPlacesTheOrderOnTheServer() {
        // Two units totalling 398.00, i.e. the 39800 fen passed to due() below.
        addToCart("1004-1", 2);
        MainActivity host = openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> row(list, "无线蓝牙耳机") != null);
        row(list, "无线蓝牙耳机").findViewById(R.id.shop_cart_select_lay).performClick();
        host.findViewById(R.id.shop_cart_go_pay).performClick();

        Intent checkout = shadowOf(host).getNextStartedActivity();
        CartOrderActivity2 order = Robolectric.buildActivity(CartOrderActivity2.class, checkout).setup().get();
        TextView due = (TextView) order.findViewById(R.id.sum_pay_value);
        // The amount arrives asynchronously; empty text means it is not settled yet.
        waitFor(() -> due.getText().length() > 0);
        assertEquals(due(order, 39800), due.getText().toString());
        assertEquals("398.00", ((TextView) order.findViewById(R.id.totalAmount)).getText().toString());

        // the address screen (another area) answers with the consignee the user picked
        order.findViewById(R.id.null_address).performClick();
        // Clicking null_address starts the address screen, and its answer is injected next.
        Intent addAddress = shadowOf(order).getNextStartedActivity();
        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee_uid("c1");
        consignee.setConsignee("张三");
        consignee.setMobile("13800138000");
        consignee.setProvince("上海");
        consignee.setCity("上海市");
        consignee.setArea("浦东新区");
        consignee.setAddress("世纪大道1号");
        // receiveResult delivers the consignee as if the address screen had returned it for the
        // intent just started.
        shadowOf(order).receiveResult(addAddress, Activity.RESULT_OK, new Intent().putExtra("consignee", consignee));
        // Runs the work posted from onActivityResult so the address is applied before paying.
        ShadowLooper.idleMainLooper();
        // Snapshot of user 10001's order count, so the new order can be found at this index.
        int ordersBefore = TradeState.orders(10001).size();
        order.findViewById(R.id.cart_order_go_pay).performClick();

        // The placed order must exist on the server before the page opens the order detail.
        waitFor(() -> TradeState.orders(10001).size() == ordersBefore + 1);
        JSONObject placed = TradeState.orders(10001).get(ordersBefore);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(placed.optString("order_uid"), next.getStringExtra("order_uid"));
        assertEquals(10, placed.optInt("order_status"));
        // The stored total_amount, formatted the same way, matches the amount shown before paying,
        // so the server applied the same coupon deduction.
        assertEquals(due(order, 39800), "需付：￥" + com.lorbefen.mall.utils.NumberUtil.getFormatPrice(placed.optLong("total_amount")));
        assertEquals("c1", placed.optString("consignee_uid"));
        assertEquals("1004-1", placed.optJSONArray("order_item_list").optJSONObject(0).optString("sku_uid"));
        // Lines that were ordered are removed from the server cart.
        assertTrue(cart().isEmpty());
    }

    @Test
    public void theDetailFragmentsStartHelperOpensTheItemPage() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The static helper needs only a context and an item uid, which the started intent carries
        // under item_uid.
        DetailFragment2.start(host, "1005");
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1005", page.getStringExtra("item_uid"));
    }

    @Test
    public void anExchangePickerClosedBeforeItsOffersFailToLoadLeavesTheCartAsItWas() throws Exception {
        // This SKU belongs to an exchange offer, so the cart shows a block with the huangou
        // button.
        addToCart("1001-1", 2);
        MainActivity host = openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> rowWith(list, R.id.button_huangou) != null);
        // a server that takes the request and drops it unanswered once the picker is closed
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket binds an ephemeral loopback port with a backlog of 1, so the connection
            // is queued but never read or answered. The barter list request is pointed at it, and
            // the picker opens while that request is pending.
            MKUrl.CART_BARTER_ITEM_LIST = "http://127.0.0.1:" + silent.getLocalPort() + "/cart/barter";
            rowWith(list, R.id.button_huangou).findViewById(R.id.shop_cart_select_lay).performClick();
            rowWith(list, R.id.button_huangou).findViewById(R.id.button_huangou).performClick();
            ShadowLooper.idleMainLooper();
            // The picker is closed while its request is still pending.
            barter(host).getView().findViewById(R.id.close).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Closing the socket at the end of the try block makes the pending request fail after the
        // picker is gone. The wait then gives that failure one second of wall-clock time to come
        // back.
        long failed = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > failed);
        // The late failure must not reopen the picker or change the cart's single line.
        assertEquals(null, barter(host));
        assertEquals(1, cart().size());
    }

    @Test
    public void anExchangeItemChosenForAHuangouBlockIsSettledAtTheOffersPrice() {
        addToCart("1001-1", 2);
        MainActivity host = openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> rowWith(list, R.id.button_huangou) != null);
        View header = rowWith(list, R.id.button_huangou);
        header.findViewById(R.id.button_huangou).performClick();
        // Tapping the button with nothing in the block ticked shows a toast instead of opening the
        // picker.
        assertEquals("您未选择换购活动下的任何商品", ShadowToast.getTextOfLatestToast());

        chooseTheOffer(host, list);
        // The chosen offer appears as a row with a sku view that holds the mug.
        View target = rowWith(list, R.id.sku);
        assertTrue(((TextView) target.findViewById(R.id.title)).getText().toString().contains("北欧风陶瓷马克杯"));

        host.findViewById(R.id.shop_cart_go_pay).performClick();
        Intent checkout = shadowOf(host).getNextStartedActivity();
        ArrayList<?> items = (ArrayList<?>) checkout.getSerializableExtra("cart_items");
        // The checkout carries two entries: the block's own line and the exchange item.
        assertEquals(2, items.size());
        CartOrderActivity2 order = Robolectric.buildActivity(CartOrderActivity2.class, checkout).setup().get();
        TextView due = (TextView) order.findViewById(R.id.sum_pay_value);
        waitFor(() -> due.getText().length() > 0);
        // 12790 fen is the goods total with the exchange item at the offer's price; due()
        // subtracts any coupon shown.
        assertEquals(due(order, 12790), due.getText().toString());
    }

    @Test
    public void aSeckillItemWinsOneUnitPerUserAndBuysItAtTheSeckillPrice() {
        DetailActivity detail = openDetail("2001");
        // The button reaches its seckill label only after the activity state loads.
        waitFor(() -> detail.findViewById(R.id.btn) != null && "立即秒杀".contentEquals(((TextView) detail.findViewById(R.id.btn)).getText()));
        // The 9.90 on screen matches the wireless_price of 990 fen carried to checkout.
        assertEquals("9.90", ((TextView) detail.findViewById(R.id.nowPrice)).getText().toString());
        assertEquals("距结束", ((TextView) detail.findViewById(R.id.timerText)).getText().toString());

        detail.findViewById(R.id.btn).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), buy.getComponent().getClassName());
        MKCartItem item = (MKCartItem) ((ArrayList<?>) buy.getSerializableExtra("cart_items")).get(0);
        assertEquals("2001-1", item.getSku_uid());
        assertEquals("990", item.getWireless_price());
        // One unit per user.
        assertEquals(1, item.getNumber());

        // A second tap by the same user gets a toast and starts nothing.
        detail.findViewById(R.id.btn).performClick();
        waitFor(() -> "您已经抢到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aGroupBuyItemIsJoinedOnceAndBoughtAtTheGroupPrice() {
        DetailActivity detail = openDetail("2002");
        waitFor(() -> detail.findViewById(R.id.btn) != null && "立即参团".contentEquals(((TextView) detail.findViewById(R.id.btn)).getText()));
        detail.findViewById(R.id.btn).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        MKCartItem item = (MKCartItem) ((ArrayList<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("cart_items")).get(0);
        assertEquals("2002-1", item.getSku_uid());
        assertEquals("5990", item.getWireless_price());
    }

    @Test
    public void aRisingAuctionTakesABidOneStepAboveThePrice() {
        DetailActivity detail = openDetail("2003");
        // The first bid offered is 105.00 against a starting price of 100.00, one step of 5.00
        // above it.
        TextView btn = waitForButton(detail, "出价 ￥105.00");
        assertEquals("起拍价：￥100.00", ((TextView) detail.findViewById(R.id.auctionPrice)).getText().toString());
        btn.performClick();
        waitFor(() -> "出价成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the bid the price is 105.00, and the next offer rises by the same step to 110.00.
        waitFor(() -> "出价 ￥110.00".contentEquals(btn.getText()));
        assertEquals("105.00", ((TextView) detail.findViewById(R.id.nowPrice)).getText().toString());
        assertEquals("我的出价：￥105.00", ((TextView) detail.findViewById(R.id.myPrice)).getText().toString());
    }

    @Test
    public void aFallingAuctionIsBoughtByTheFirstBidAtItsPriceThen() {
        DetailActivity detail = openDetail("2004");
        TextView btn = waitForButton(detail, "立即拍下");
        // an hour into the auction: six cuts of 10.00 from 200.00
        assertEquals("140.00", ((TextView) detail.findViewById(R.id.nowPrice)).getText().toString());
        btn.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        CartOrderActivity2 order = Robolectric.buildActivity(CartOrderActivity2.class, checkout).setup().get();
        TextView due = (TextView) order.findViewById(R.id.sum_pay_value);
        waitFor(() -> due.getText().length() > 0);
        // The 140.00 price becomes 14000 fen in due().
        assertEquals(due(order, 14000), due.getText().toString());
    }

    @Test
    public void untickingAHuangouBlockDropsItsExchangeItem() {
        addToCart("1001-1", 2);
        MainActivity host = openCartTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        waitFor(() -> rowWith(list, R.id.button_huangou) != null);
        chooseTheOffer(host, list);
        // A row with a sku view is the exchange item picked by chooseTheOffer.
        assertTrue(rowWith(list, R.id.sku) != null);

        // Unticking the block removes its exchange row and leaves nothing selected, so checkout
        // refuses with a toast.
        rowWith(list, R.id.button_huangou).findViewById(R.id.shop_cart_select_lay).performClick();
        assertEquals(null, rowWith(list, R.id.sku));
        host.findViewById(R.id.shop_cart_go_pay).performClick();
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    // ---- helpers ----

    /** 需付 of goods worth the given fen, less the coupon the checkout chose (the user's best usable one). */
    private static String due(CartOrderActivity2 order, long goods) {
        // The first two characters of the coupon text are dropped and the rest is parsed as yuan.
        // For example, a remainder of 5.00 gives Math.round(500.0) = 500 fen off, so goods of
        // 39800 yield getFormatPrice(39300).
        String coupon = ((TextView) order.findViewById(R.id.couponAmount)).getText().toString();
        // When layDetailCoupon is not visible, no coupon applies and off stays 0.
        long off = order.findViewById(R.id.layDetailCoupon).getVisibility() == View.VISIBLE ? Math.round(Double.parseDouble(coupon.substring(2)) * 100) : 0;
        return "需付：￥" + com.lorbefen.mall.utils.NumberUtil.getFormatPrice(goods - off);
    }

    static DetailActivity openDetail(String itemUid) {
        Intent intent = new Intent().putExtra("item_uid", itemUid);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // detail_have_good turns visible once the item has loaded; the looper is then drained so
        // posted UI work has run before the caller's clicks.
        waitFor(() -> detail.findViewById(R.id.detail_have_good).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** The main shell with its cart tab chosen (single mall: ShopCartFragment). */
    static MainActivity openCartTab() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The tab is clicked by the tag from R.string.tag_cart, and the assert below looks the
        // fragment up by "/cart.html", so the two must be equal.
        host.findViewById(R.id.navigationNormal).findViewWithTag(host.getString(R.string.tag_cart)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("/cart.html") instanceof ShopCartFragment);
        return host;
    }

    private static TextView waitForButton(DetailActivity detail, String text) {
        waitFor(() -> detail.findViewById(R.id.btn) != null && text.contentEquals(((TextView) detail.findViewById(R.id.btn)).getText()));
        return (TextView) detail.findViewById(R.id.btn);
    }

    static void addToCart(String skuUid, int number) {
        final boolean[] done = {false};
        // The empty services list adds the SKU on its own.
        MKItemCenter.addCart(skuUid, number, new ArrayList<ItemService>(), listener(done));
        waitFor(() -> done[0]);
    }

    static List<MKCartItem> cart() {
        // The server's current cart, used to check state independently of the screen.
        MKCartResponse reply = MallTestApplication.reply(MKCartCenter::getCartList);
        return reply.getData().getCart_item_list();
    }

    private static MKCartItem find(List<MKCartItem> items, String skuUid) {
        for (MKCartItem item : items) {
            if (item.getSku_uid().equals(skuUid)) {
                return item;
            }
        }
        // Names the SKU so a missing line is clear in the failure message.
        throw new AssertionError("no cart line for " + skuUid);
    }

    /** The cart row whose name is the given text, after a layout pass; null if none. */
    static View row(RecyclerView list, String name) {
        return row(list, R.id.shop_cart_name, name);
    }

    /** The first cart row holding a view with the given id, after a layout pass; null if none. */
    static View rowWith(RecyclerView list, int id) {
        return row(list, id, null);
    }

    /** The first row, after a layout pass, whose view of that id holds the text (any, for null); null if none. */
    static View row(RecyclerView list, int id, String text) {
        // A RecyclerView creates and attaches its rows only during layout, so measuring and laying
        // it out at a fixed 1080 by 1920 makes the rows searchable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only attached children are searched, so rows below the 1920-pixel height are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // The TextView cast happens only when text is given; with null, any view with that id
            // matches. contains is used rather than equals, so part of a title is enough.
            if (view != null && (text == null || ((TextView) view).getText().toString().contains(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Ticks the huangou block, opens its exchange picker, picks the one offer and confirms. */
    private static void chooseTheOffer(MainActivity host, RecyclerView list) {
        // The block must be ticked first; otherwise the button only shows a toast, as tested
        // above.
        rowWith(list, R.id.button_huangou).findViewById(R.id.shop_cart_select_lay).performClick();
        rowWith(list, R.id.button_huangou).findViewById(R.id.button_huangou).performClick();
        // Lets the picker fragment's transaction run so barter() can find it.
        ShadowLooper.idleMainLooper();
        BarterListFragment barter = barter(host);
        ListView offers = (ListView) barter.getView().findViewById(R.id.listView);
        // The offers load asynchronously, and exactly one is expected.
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 1);
        // Clicks a fresh row view from the adapter, relying on the adapter to attach the row's
        // click handling.
        offers.getAdapter().getView(0, null, offers).performClick();
        barter.getView().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The exchange picker the cart shows, null when none. */
    private static BarterListFragment barter(MainActivity host) {
        BarterListFragment barter = null;
        // Scans every fragment and keeps the last BarterListFragment found; returns null once the
        // picker has been removed.
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof BarterListFragment) {
                barter = (BarterListFragment) f;
            }
        }
        return barter;
    }

    private static void clickText(ViewGroup group, String text) {
        assertTrue("no value " + text, clickTextIn(group, text));
    }

    /**
     * Depth-first search: the first TextView with exactly this text and a click listener is
     * clicked, and matching labels without listeners are passed over.
     */
    private static boolean clickTextIn(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.hasOnClickListeners()) {
                child.performClick();
                return true;
            }
            if (child instanceof ViewGroup && clickTextIn((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
