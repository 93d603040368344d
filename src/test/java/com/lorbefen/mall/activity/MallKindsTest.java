/*
 * Drives the mall's screens under Robolectric against a local mall server switched to a
 * multi-shop, cross-border mode, and checks both what the screens show and the orders the server
 * records. Class setup switches the server into that mode, class teardown puts back the empty
 * mode, and each test starts from a fresh session whose business info must report both modes.
 * Tests fill a user's cart, open the cart tab, reach SettlementActivity and pay, then read the new
 * orders from TradeState by user id. Order counts taken before paying let the assertions pick out
 * the new orders whatever orders earlier tests left for the same user. settleTheCart, rowsWith,
 * verifyReminder and openVerify are the shared helpers.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static com.lorbefen.mall.activity.DetailCartTest.row;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.SelectDeliveryTypeDialog;
import com.lorbefen.mall.fragment.ShopCartFragmentM;
import com.lorbefen.mall.fragment.ShopCollectionFragment;
import com.lorbefen.mall.service.PhotoUploadTest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mallserver.ServerOrders;
import mallserver.TradeState;

/** A multi-shop, cross-border mall: the server stand-in's kind is "multi,higo" for this class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class MallKindsTest {

    /**
     * Runs once before any test, so every test and the session built in sessionOfThatMall see the
     * server in this mode.
     */
    @BeforeClass
    public static void multiShopCrossBorderMall() {
        MallTestApplication.server().kind("multi,higo");
    }

    /**
     * Puts the server back to the empty mode once every test here is done, so the mode does not
     * carry over into classes run later.
     */
    @AfterClass
    public static void singleShopMall() {
        MallTestApplication.server().kind("");
    }

    @Before
    public void sessionOfThatMall() {
        // The asserts below fail fast if the session's business info did not pick up the server
        // mode, before any screen is driven.
        MallTestApplication.session();
        assertTrue(MKStorage.getBizInfo().isMultiMall());
        assertTrue(MKStorage.getBizInfo().peekIsHigoMark());
    }

    @Test
    public void theCartListsEachShopAndOneSubmitOrdersPerShop() throws Exception {
        // Starts from DetailCartTest's logged-in user with an empty cart; the two skus end up in
        // different shops' orders below, so the cart shows two shop rows.
        new DetailCartTest().logInWithAnEmptyCart();
        DetailCartTest.addToCart("1002-1", 2);
        DetailCartTest.addToCart("1020-1", 1);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper after setup and again after the tab click lets posted fragment
        // transactions run, so the cart fragment is attached before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        host.findViewById(R.id.navigationNormal).findViewWithTag(host.getString(R.string.tag_cart)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("/cart.html") instanceof ShopCartFragmentM);
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        // The cart loads asynchronously; once the first shop row appears, the second is checked
        // without waiting.
        waitFor(() -> row(list, R.id.name, "数码优选店") != null);
        assertTrue(row(list, R.id.name, "商城自营店") != null);

        host.findViewById(R.id.shop_cart_go_pay).performClick();
        // With nothing ticked, the checkout button starts no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // a whole shop by its row, the other by its item
        row(list, R.id.name, "商城自营店").findViewById(R.id.shop_cart_select_lay).performClick();
        row(list, R.id.shop_cart_name, "快充移动电源").findViewById(R.id.shop_cart_select_lay).performClick();
        // The count 3 is the units ticked: 2 of 1002-1 through its shop row plus 1 of 1020-1
        // through its item row.
        assertEquals("去结算(3)", ((TextView) host.findViewById(R.id.shop_cart_go_pay)).getText().toString());
        host.findViewById(R.id.shop_cart_go_pay).performClick();

        Intent checkout = shadowOf(host).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), checkout.getComponent().getClassName());
        // cart_items holds two entries, one per ticked cart line rather than one per unit.
        assertEquals(2, ((ArrayList<?>) checkout.getSerializableExtra("cart_items")).size());
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, checkout).setup().get();
        TextView due = (TextView) settlement.findViewById(R.id.toBePaidAmount);
        // 183.80 is the first shop's goods and postage plus the second shop's 99.00, less the 5.00
        // coupon: 79.80 + 10.00 + 99.00 - 5.00 = 183.80.
        waitFor(() -> "需付：￥183.80".contentEquals(due.getText()));

        ListView rows = (ListView) settlement.findViewById(R.id.listView);
        // There is one remark field per shop; the text set at index 1 reaches the second order's
        // user_memo.
        List<View> remarks = rowsWith(rows, R.id.remark);
        assertEquals(2, remarks.size());
        ((EditText) remarks.get(1).findViewById(R.id.remark)).setText("请周末送货");
        // each shop its own delivery: the first shop's stores take pick-ups, the second has none
        rowsWith(rows, R.id.deliveryType).get(0).performClick();
        ShadowLooper.idleMainLooper();
        // The delivery dialog is fetched by the tag SettlementActivity adds it under, after the
        // looper has run that transaction.
        SelectDeliveryTypeDialog types = (SelectDeliveryTypeDialog) settlement.getSupportFragmentManager().findFragmentByTag("");
        types.getView().findViewById(R.id.pickupSelf).performClick();
        // Choosing pickup adds three input rows to the first shop, used below in index order as
        // name, phone and date.
        waitFor(() -> rowsWith(rows, R.id.pickupKey).size() == 3);
        // no pick-up store near the address: the person picks one
        waitFor(() -> "很抱歉，您所在位置附近暂无自提点，请去选择自提门店".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("到店自提", ((TextView) rowsWith(rows, R.id.deliveryType).get(0).findViewById(R.id.deliveryType)).getText().toString());
        assertEquals("快递", ((TextView) rowsWith(rows, R.id.deliveryType).get(1).findViewById(R.id.deliveryType)).getText().toString());
        // The second shop offers express delivery only, so clicking its delivery row just shows a
        // toast and changes nothing.
        rowsWith(rows, R.id.deliveryType).get(1).performClick();
        assertEquals("当前只支持快递配送哦~~~", ShadowToast.getTextOfLatestToast());
        // the first shop's goods are picked up at a store, by a person on a day: no postage
        rowsWith(rows, R.id.shopStoreName).get(0).performClick();
        Intent pick = shadowOf(settlement).getNextStartedActivity();
        StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, pick).setup().get();
        // The store list loads asynchronously; LotteryTest.rows reads its visible texts.
        waitFor(() -> LotteryTest.rows(stores).contains("徐家汇店"));
        ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView().performItemClick(null, 2, 2);
        // Robolectric does not deliver activity results by itself, so the store list's result is
        // handed to SettlementActivity with receiveResult; the store at position 2 is the one the
        // first order later records as ST-3.
        shadowOf(settlement).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        // Pickup drops the first shop's 10.00 postage: 183.80 - 10.00 = 173.80, equal to the two
        // order totals below, 74.80 + 99.00.
        waitFor(() -> "需付：￥173.80".contentEquals(due.getText()));
        ((EditText) rowsWith(rows, R.id.pickupKey).get(0).findViewById(R.id.pickupInput)).setText("王五");
        ((EditText) rowsWith(rows, R.id.pickupKey).get(1).findViewById(R.id.pickupInput)).setText("13900000001");
        // Clicking the date input opens a DatePickerDialog; its positive button accepts the preset
        // date.
        rowsWith(rows, R.id.pickupKey).get(2).findViewById(R.id.pickupInput).performClick();
        // today
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Coupon row index 1 belongs to the second shop, whose seller id "2" is passed to
        // CouponActivity; that activity is only checked by its intent, never opened.
        rowsWith(rows, R.id.couponAmount).get(1).performClick();
        Intent coupons = shadowOf(settlement).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("2", coupons.getStringExtra("seller_id"));

        // Counting first lets the new orders be picked out by index even when user 10001 already
        // has orders.
        int ordersBefore = TradeState.orders(10001).size();
        settlement.findViewById(R.id.pay).performClick();
        // One payment creates one order per shop, appended in the shop order of the settlement
        // list.
        waitFor(() -> TradeState.orders(10001).size() == ordersBefore + 2);
        JSONObject first = TradeState.orders(10001).get(ordersBefore);
        JSONObject second = TradeState.orders(10001).get(ordersBefore + 1);
        assertEquals("1002-1", first.getJSONArray("order_item_list").getJSONObject(0).getString("sku_uid"));
        assertEquals("ST-3", first.getString("store_uid"));
        assertEquals("王五", first.getJSONObject("consignee").getString("consignee"));
        // picked up, the first shop's goods (79.80) pay no postage; the coupon the user holds
        // serves that shop's order alone and comes off its total
        assertEquals(7480, first.getLong("total_amount"));
        // 7480 is 79.80 less the 5.00 coupon, in cents, with no postage; the second shop's 9900
        // carries no coupon.
        assertEquals(7480, first.getLong("pay_amount"));
        assertEquals("C10002", first.getJSONArray("coupon_list").getJSONObject(0).getString("coupon_uid"));
        assertEquals(0, second.getJSONArray("coupon_list").length());
        assertEquals("1020-1", second.getJSONArray("order_item_list").getJSONObject(0).getString("sku_uid"));
        assertEquals(9900, second.getLong("total_amount"));
        assertEquals("请周末送货", second.getString("user_memo"));
        // Status 10 is what orders keep when the pay call does not report success; the paid tests
        // below expect 30.
        assertEquals(10, first.getInt("order_status"));
        assertEquals(10, second.getInt("order_status"));
        assertEquals("A10001", second.getString("consignee_uid"));
        // the Alipay stand-in answers unpaid: the unpaid orders
        waitFor(() -> shadowOf(settlement).peekNextStartedActivity() != null);
        assertEquals(MyOrderActivity.class.getName(), shadowOf(settlement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DetailCartTest.cart().isEmpty());
    }

    @Test
    public void onePaidPaymentPaysTheOrderOfEachShop() {
        // 1003-1 and 1020-1 fall in different shops, so this one payment has to settle two orders.
        SettlementActivity settlement = settleTheCart("1003-1", "1020-1");
        TextView due = (TextView) settlement.findViewById(R.id.toBePaidAmount);
        // 28.00 and 10.00 postage from the first shop, 99.00 from the second
        waitFor(() -> "需付：￥137.00".contentEquals(due.getText()));

        int ordersBefore = TradeState.orders(10007).size();
        // The PayTask result status is changed for this payment only; the finally block restores
        // "6001" so later tests again get unpaid orders even if an assertion inside the try fails.
        PayTask.setResultStatus("9000");
        try {
            settlement.findViewById(R.id.pay).performClick();
            waitFor(() -> shadowOf(settlement).peekNextStartedActivity() != null);
        } finally {
            PayTask.setResultStatus("6001");
        }
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(settlement).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ordersBefore + 2, TradeState.orders(10007).size());
        // Both new orders reach status 30 from the single successful pay call.
        assertEquals(30, TradeState.orders(10007).get(ordersBefore).optInt("order_status"));
        assertEquals(30, TradeState.orders(10007).get(ordersBefore + 1).optInt("order_status"));
    }

    @Test
    public void aBalanceEqualToTheDuePaysTheOrder() {
        SettlementActivity settlement = settleTheCart("1002-1", "1003-1");
        TextView due = (TextView) settlement.findViewById(R.id.toBePaidAmount);
        waitFor(() -> "需付：￥77.90".contentEquals(due.getText()));

        ListView rows = (ListView) settlement.findViewById(R.id.listView);
        // laySwitch row index 1 holds the balance switch; typing the full due, 77.9, into its
        // input brings the due to 0.00, so paying needs no PayTask and goes straight to
        // PaySuccessActivity.
        rowsWith(rows, R.id.laySwitch).get(1).findViewById(R.id.laySwitch).performClick();
        ((EditText) rowsWith(rows, R.id.laySwitch).get(1).findViewById(R.id.input)).setText("77.9");
        assertEquals("需付：￥0.00", due.getText().toString());
        settlement.findViewById(R.id.pay).performClick();
        waitFor(() -> shadowOf(settlement).peekNextStartedActivity() != null);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(settlement).getNextStartedActivity().getComponent().getClassName());
        List<JSONObject> orders = TradeState.orders(10007);
        // The newest order of user 10007 is the one just paid, and status 30 shows the balance
        // alone paid it.
        assertEquals(30, orders.get(orders.size() - 1).optInt("order_status"));
    }

    @Test
    public void buyingNowSettlesTheOneShopAndAnOrderWithoutAnAddressIsRefused() {
        MallTestApplication.logIn("13800138002");
        DetailActivity detail = DetailCartTest.openDetail("3001");
        detail.findViewById(R.id.buy).performClick();
        // Buy opens the sku picker, whose confirm button exists before it is visible, hence the
        // wait on both findViewById and isShown.
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        detail.findViewById(R.id.sku_confirm).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), buy.getComponent().getClassName());
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, buy).setup().get();
        TextView due = (TextView) settlement.findViewById(R.id.toBePaidAmount);
        waitFor(() -> "需付：￥228.00".contentEquals(due.getText()));
        // Buying now settles only that item, so the list holds a single shop row.
        assertEquals(1, rowsWith((ListView) settlement.findViewById(R.id.listView), R.id.shopName).size());

        int ordersBefore = TradeState.orders(10002).size();
        // This user's checkout has no address, so pay stops at a toast and the server records no
        // order, as the unchanged count shows.
        settlement.findViewById(R.id.pay).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
        assertEquals(ordersBefore, TradeState.orders(10002).size());
    }

    @Test
    public void mineRemindsAnUnverifiedBuyerAndVerifyingSavesTheNameAndIdNumber() {
        ServerOrders.reseed();
        MallTestApplication.logIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mine's tab is found by its path tag; the reminder dialog appears only after the tab has
        // loaded the user's record, so the test waits for its confirm button.
        main.findViewById(R.id.navigationNormal).findViewWithTag("/mine.html").performClick();
        waitFor(() -> verifyReminder() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.verify).getVisibility());
        verifyReminder().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());

        // openVerify lets the record fetch finish before the fields are filled in.
        VerifyActivity verify = openVerify(intent);
        ((TextView) verify.findViewById(R.id.id_card_number)).setText("11010519491231002X");
        // Saving with an ID number but no name is refused with a toast, and the screen stays open.
        verify.findViewById(R.id.button_save).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) verify.findViewById(R.id.name)).setText("张三");
        verify.findViewById(R.id.button_save).performClick();
        waitFor(verify::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

        // Reopening with the same intent reads back the saved name and ID number.
        VerifyActivity again = openVerify(intent);
        assertEquals("张三", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertEquals("11010519491231002X", ((TextView) again.findViewById(R.id.id_card_number)).getText().toString());
    }

    @Test
    public void aNewIdCardPhotoIsUploadedAndSavedWithTheOtherSidesPhotoKept() throws Exception {
        MallTestApplication.logIn("13800138002");
        Intent intent = VerifyActivity.makeIntent(RuntimeEnvironment.getApplication());
        VerifyActivity verify = openVerify(intent);
        assertEquals("李四", ((TextView) verify.findViewById(R.id.name)).getText().toString());
        // This user's back photo is already stored, so card_back carries its URL as a String tag
        // and its placeholder text is hidden.
        String back = MallTestApplication.server().baseUrl() + "/img/idcard-10002-back.png";
        View fore = verify.findViewById(R.id.card_fore);
        assertEquals(back, verify.findViewById(R.id.card_back).getTag(R.id.tag_photo_id_card));
        assertEquals(View.GONE, verify.findViewById(R.id.card_back_text).getVisibility());

        fore.performClick();
        // The looper must run before the photo-choice dialog fragment can be found by tag;
        // go_photo starts the camera path that PhotoUploadTest.takePhoto answers with a red image.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) verify.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PHOTO_CHOICE"))
                .getDialog().findViewById(R.id.go_photo).performClick();
        File taken = PhotoUploadTest.takePhoto(verify, Color.RED);
        // Once compression ends, the front view's tag holds the local File to upload instead of a
        // URL String.
        waitFor(() -> fore.getTag(R.id.tag_photo_id_card) instanceof File);
        File compressed = (File) fore.getTag(R.id.tag_photo_id_card);
        // the ID card's pictures stay in the app's own storage
        String own = verify.getExternalFilesDir(null).getPath();
        assertTrue(taken.getPath().startsWith(own) && compressed.getPath().startsWith(own));
        verify.findViewById(R.id.button_save).performClick();
        waitFor(verify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        VerifyActivity again = openVerify(intent);
        String foreUrl = (String) again.findViewById(R.id.card_fore).getTag(R.id.tag_photo_id_card);
        // After saving, the front tag is a URL again, and the bytes served there equal the
        // compressed file, so the compressed picture is what gets uploaded.
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), PhotoUploadTest.fetch(foreUrl));
        assertEquals(back, again.findViewById(R.id.card_back).getTag(R.id.tag_photo_id_card));
        assertEquals("李四", ((TextView) again.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void leavingTheVerificationWhileItsRecordLoadsStillTellsTheFailure() throws Exception {
        MallTestApplication.logIn("13800138002");
        // a server that takes the request and drops it unanswered once the screen is left
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket binds a free loopback port with a backlog of 1 and never accepts, so the
            // record fetch pointed at it gets no answer and the loading dialog stays up.
            MKUrl.USER_GET_AUTH_INFO = "http://127.0.0.1:" + silent.getLocalPort() + "/user/auth/get";
            ActivityController<VerifyActivity> verify = Robolectric.buildActivity(VerifyActivity.class,
                    VerifyActivity.makeIntent(RuntimeEnvironment.getApplication())).setup();
            // Back on the loading dialog leaves the screen
            ((DialogFragment) verify.get().getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FETCHING"))
                    .getDialog().cancel();
            ShadowLooper.idleMainLooper();
            // Cancelling the loading dialog finishes the activity; the controller then takes it
            // through destroy while the request is still pending.
            assertTrue(verify.get().isFinishing());
            verify.pause().stop().destroy();
        }
        // Leaving the try closes the socket, which ends the pending request after the screen is
        // gone; the failure toast must still appear.
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDetailShowsTheShopCardAndMyCollectionsListTheShopsCollected() {
        MallTestApplication.logIn("13800138002");
        DetailActivity detail = DetailCartTest.openDetail("1020");
        // The shop card fills in asynchronously; the item count 6 comes from the server's data for
        // that shop.
        waitFor(() -> "数码优选店".equals(((TextView) detail.findViewById(R.id.shopName)).getText().toString()));
        assertEquals("6", ((TextView) detail.findViewById(R.id.shopItemCount)).getText().toString());
        ((View) detail.findViewById(R.id.shopName).getParent().getParent()).performClick();
        Intent shopPage = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shopPage.getComponent().getClassName());
        assertEquals("2", shopPage.getStringExtra("shop_id"));
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, shopPage).setup().get();
        View collect = shop.findViewById(R.id.collectLay);
        waitFor(() -> LotteryTest.rows(shop).contains("数码优选店"));
        collect.performClick();
        // The collect toggle shows its state through isSelected once the server call returns.
        waitFor(collect::isSelected);

        MyCollectionActivityM collections = Robolectric.buildActivity(MyCollectionActivityM.class).setup().get();
        assertEquals(View.VISIBLE, collections.findViewById(R.id.category_bar).getVisibility());
        collections.findViewById(R.id.shop).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = null;
        // The shop tab's fragment is found by type among the attached fragments, and its
        // PullToRefreshListView gives the inner ListView.
        for (android.support.v4.app.Fragment f : collections.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopCollectionFragment) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
            }
        }
        // list is reassigned in the loop, and a lambda may only capture an effectively final
        // local, hence this copy.
        ListView shops = list;
        // The adapter count includes header and footer views, so data has arrived only when the
        // count exceeds both; the first data row then sits at index getHeaderViewsCount().
        waitFor(() -> shops.getAdapter().getCount() > shops.getHeaderViewsCount() + shops.getFooterViewsCount());
        View row = shops.getAdapter().getView(shops.getHeaderViewsCount(), null, shops);
        assertEquals("数码优选店", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        // The collected shop opens with the same shop id "2" as from the detail page.
        assertEquals("2", shadowOf(collections).getNextStartedActivity().getStringExtra("shop_id"));
    }

    @Test
    public void aCrossBorderItemShowsItsTaxRateAndTheTaxDialog() {
        DetailActivity detail = DetailCartTest.openDetail("3001");
        ViewGroup skus = (ViewGroup) detail.findViewById(R.id.sku_layout);
        // The sku rows are scanned for the one labelled as the tax rate; the last match wins, and
        // if none matches taxRow stays null and the next assertion fails with an exception.
        ViewGroup taxRow = null;
        for (int i = 0; i < skus.getChildCount(); i++) {
            TextView name = (TextView) skus.getChildAt(i).findViewById(R.id.sku_name);
            if (name != null && "税率：".contentEquals(name.getText())) {
                taxRow = (ViewGroup) skus.getChildAt(i);
            }
        }
        // 27.13 is 11.9% of the 228.00 price: 228.00 × 0.119 = 27.132, shown to two decimals.
        assertEquals("11.9%", ((TextView) taxRow.findViewById(R.id.sku_text)).getText().toString());
        // The row's last child is the control that opens the tax dialog.
        taxRow.getChildAt(taxRow.getChildCount() - 1).performClick();
        Dialog tax = ShadowDialog.getLatestDialog();
        assertEquals("税费", ((TextView) tax.findViewById(R.id.title)).getText().toString());
        assertEquals("关税=￥27.13", ((TextView) tax.findViewById(R.id.tax_price)).getText().toString());
        assertEquals(View.VISIBLE, tax.findViewById(R.id.tax_min).getVisibility());
    }

    @Test
    public void aCrossBorderOrderShowsItsTaxAtCheckoutAndABalanceEqualToTheDueTaxIncludedPaysIt() throws Exception {
        // 500.00 topped up first, so that the balance covers the order
        new OrderCheckoutTest().logInWithAnEmptyCart();
        // The third offer, position 2, is chosen and then paid through MarketingPayCenterActivity
        // with OrderTest.payByAlipay, so the balance has grown before checkout.
        RechargeBalanceAct recharge = Robolectric.buildActivity(RechargeBalanceAct.class).setup().get();
        GridView offers = (GridView) recharge.findViewById(R.id.gridView);
        waitFor(() -> offers.getAdapter().getCount() == 3);
        offers.performItemClick(null, 2, 2);
        recharge.findViewById(R.id.pay).performClick();
        waitFor(recharge::isFinishing);
        OrderTest.payByAlipay(Robolectric.buildActivity(MarketingPayCenterActivity.class, shadowOf(recharge).getNextStartedActivity()).setup().get());
        // settleTheCart adds each uid once with quantity 1, so naming 3001-1 twice puts two units
        // of that sku in one order.
        SettlementActivity settlement = settleTheCart("3001-1", "3001-1");
        TextView due = (TextView) settlement.findViewById(R.id.toBePaidAmount);
        ListView rows = (ListView) settlement.findViewById(R.id.listView);
        // 500.26 is 510.26 less the 10.00 coupon taken by default.
        waitFor(() -> "需付：￥500.26".contentEquals(due.getText()));
        // the coupon taken by default (10.00) is let go, for the tests after this one
        rowsWith(rows, R.id.couponAmount).get(0).performClick();
        Intent pick = shadowOf(settlement).getNextStartedActivity();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
        ListView couponList = (ListView) coupons.findViewById(R.id.coupon_list);
        // Clicking the coupon already chosen deselects it; back returns that choice, which
        // receiveResult hands to the settlement screen.
        couponList.performItemClick(null, 0, 0);
        coupons.onBackPressed();
        shadowOf(settlement).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // two at 228.00 and their 11.9% tax, 54.26, above the 50.00 free of tax
        waitFor(() -> "需付：￥510.26".contentEquals(due.getText()));
        View taxRow = null;
        for (View row : rowsWith(rows, R.id.key)) {
            // Summary rows are matched by their key text, and the loop keeps the last row labelled
            // as tax.
            taxRow = "税费".contentEquals(((TextView) row.findViewById(R.id.key)).getText()) ? row : taxRow;
        }
        assertEquals("+54.26", ((TextView) taxRow.findViewById(R.id.value)).getText().toString());
        // As in the balance test, laySwitch row index 1 is the balance; entering the full 510.26,
        // tax included, brings the due to 0.00.
        rowsWith(rows, R.id.laySwitch).get(1).findViewById(R.id.laySwitch).performClick();
        ((EditText) rowsWith(rows, R.id.laySwitch).get(1).findViewById(R.id.input)).setText("510.26");
        assertEquals("需付：￥0.00", due.getText().toString());

        int ordersBefore = TradeState.orders(10007).size();
        settlement.findViewById(R.id.pay).performClick();
        waitFor(() -> TradeState.orders(10007).size() == ordersBefore + 1);
        JSONObject order = TradeState.orders(10007).get(ordersBefore);
        // Amounts are stored in cents: 5426 is the 54.26 tax, pay_amount is 0 because the balance
        // covered everything, and no coupon is left on the order.
        assertEquals(5426, order.getJSONObject("higo_extra_info").getLong("final_tax_fee"));
        assertEquals(0, order.getLong("pay_amount"));
        assertEquals(30, order.getInt("order_status"));
        assertEquals(0, order.getJSONArray("coupon_list").length());
        // Waits until the pay flow has ended by starting its next screen.
        waitFor(() -> shadowOf(settlement).peekNextStartedActivity() != null);
    }

    // ---- helpers ----

    /** User 10007's cart of one of each sku, all ticked in the cart tab, settled by 去结算. */
    private static SettlementActivity settleTheCart(String... skuUids) {
        // OrderCheckoutTest's user is 10007, whose orders the callers count; a uid named twice
        // adds a second unit.
        new OrderCheckoutTest().logInWithAnEmptyCart();
        for (String skuUid : skuUids) {
            DetailCartTest.addToCart(skuUid, 1);
        }
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        host.findViewById(R.id.navigationNormal).findViewWithTag(host.getString(R.string.tag_cart)).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        // Only the self-run shop's row is awaited, so each caller passes at least one sku of that
        // shop.
        waitFor(() -> row(list, R.id.name, "商城自营店") != null);
        // Select-all ticks every cart line, so the settlement covers the whole cart.
        host.findViewById(R.id.all_select_layout).performClick();
        host.findViewById(R.id.shop_cart_go_pay).performClick();
        // The totals of the returned activity still load asynchronously; callers wait on
        // toBePaidAmount before reading them.
        return Robolectric.buildActivity(SettlementActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The confirm button of Mine's verification reminder, if that dialog shows; else null. */
    private static View verifyReminder() {
        // Only dialogs still showing count, and the confirm button is recognised by its text,
        // since other dialogs may use the same ok id.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View ok = dialog.isShowing() ? dialog.findViewById(R.id.ok) : null;
            if (ok instanceof TextView && "马上进行实名认证".contentEquals(((TextView) ok).getText())) {
                return ok;
            }
        }
        return null;
    }

    /** The verification screen once the user's record (if any) has been fetched. */
    private static VerifyActivity openVerify(Intent intent) {
        // The activity starts its record fetch during setup; the loop below gives it time to
        // finish.
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        // A fixed wait of 30 rounds, each idling the main looper then sleeping 20 ms (about 600
        // ms), lets the background fetch post its result; an interrupt fails the test as an
        // AssertionError.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return verify;
    }


    /** The rows of the settlement list holding a view of that id, each built by the adapter. */
    private static List<View> rowsWith(ListView list, int id) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew by getView with no recycled view, so it reflects the
            // adapter's current data; callers call this again after any change to the list rather
            // than reusing older rows.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                found.add(row);
            }
        }
        return found;
    }
}
