/*
 * Checks that photos taken in the app reach the image service and that the server stores the
 * returned URLs. It covers a two-photo order comment, a comment whose photo file vanished before
 * sending, a refund request with a photo, and a web page's upload call through the JavaScript
 * bridge and MediaProxyActivity. Each test logs in over freshly seeded orders, plays the camera
 * with takePhoto and waits for the screen to finish. It then reads the stored order from
 * TradeState and fetches each URL to compare its bytes with the file written.
 */
package com.lorbefen.mall.service;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.uikit.component.refresh.PullToRefreshWebView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BrowserActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.MediaProxyActivity;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.activity.OrderTest;
import com.lorbefen.mall.activity.RefundFragmentActivity;
import com.lorbefen.mall.listeners.js.JSInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import mallserver.ServerOrders;
import mallserver.TradeState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos taken in the app go to the image service (MKUrl.URL_POST_IMG, reached through the stand-in as
 * the JVM's HTTP proxy), and what the screens send on carries the URLs it answers, which serve the
 * photo back. The test plays the camera: it writes a picture where the app asked for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class PhotoUploadTest {

    @Before
    public void logInWithTheSeedOrders() {
        MallTestApplication.server();
        // Every test starts from the same seed orders, whatever earlier tests changed.
        ServerOrders.reseed();
        MallTestApplication.logIn("13800138000");
    }

    @After
    public void putTheOrdersBack() {
        // Reseeding afterwards too keeps comments and refunds made here out of later tests, since
        // TradeState.orders is static and shared.
        ServerOrders.reseed();
    }

    @Test
    public void aCommentWithTwoPhotosIsStoredWithBothPhotoUrls() throws Exception {
        Intent intent = new Intent().putExtra("order", OrderTest.serverOrder("9005"));
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        ListView list = (ListView) comment.findViewById(R.id.listView);
        // Position 0 is the comment block and position 1 the footer with the send button. Both
        // come from getView with a null convertView, so they are the adapter's views rather than
        // list children.
        View block = list.getAdapter().getView(0, null, list);
        GridView photos = (GridView) block.findViewById(R.id.commentPhotos);
        // Two colours make the two JPEGs differ, so the byte comparison below ties each URL to its
        // own file.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // The count is taken before each tap, so each wait ends only once that photo is added:
            // shown, then shown + 1.
            int shown = photos.getAdapter().getCount();
            block.findViewById(R.id.addPhoto).performClick();
            takePhoto(comment, color);
            waitFor(() -> photos.getAdapter().getCount() == shown + 1);
        }

        View footer = list.getAdapter().getView(1, null, list);
        footer.findViewById(R.id.sendComment).performClick();
        // Sending with no text is refused with a toast, and the screen stays open for the second
        // try.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) block.findViewById(R.id.commentContent)).setText("很好用");
        footer.findViewById(R.id.sendComment).performClick();
        // isFinishing turns true once the comment has been accepted; the work runs off the test
        // thread, hence the wait.
        waitFor(comment::isFinishing);

        // photo_url lists the URLs in the order the photos were added, so URL i is checked against
        // adapter item i, the path of photo i.
        JSONArray urls = serverOrder("9005").getJSONArray("comment_list").getJSONObject(0).getJSONArray("photo_url");
        assertEquals(2, urls.length());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File((String) photos.getAdapter().getItem(i)).toPath()), fetch(urls.getString(i)));
        }
    }

    @Test
    public void aCommentWhosePhotoFailsToUploadIsSentOnce() throws Exception {
        // uploads run at once in execute(), so a failure is in before the progress dialog shows
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent().putExtra("order", OrderTest.serverOrder("9005"));
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        ListView list = (ListView) comment.findViewById(R.id.listView);
        View block = list.getAdapter().getView(0, null, list);
        GridView photos = (GridView) block.findViewById(R.id.commentPhotos);
        block.findViewById(R.id.addPhoto).performClick();
        takePhoto(comment, Color.GREEN);
        waitFor(() -> photos.getAdapter().getCount() == 1);
        // Deleting the only photo's file before sending makes its upload fail.
        new File((String) photos.getAdapter().getItem(0)).delete();
        ((TextView) block.findViewById(R.id.commentContent)).setText("照片丢了");
        list.getAdapter().getView(1, null, list).findViewById(R.id.sendComment).performClick();
        waitFor(comment::isFinishing);
        // The sleep and idle let any late background result reach the main looper and show its
        // toast before the toast is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // a second send would be refused: the order is commented already
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The comment is stored with no photo URL, since the failed upload produced none.
        assertEquals(0, serverOrder("9005").getJSONArray("comment_list").getJSONObject(0).getJSONArray("photo_url").length());
    }

    @Test
    public void aRefundWithAPhotoIsStoredWithItsUrl() throws Exception {
        // A plain Activity only records the intent RefundFragmentActivity.start builds; that
        // intent then creates the refund screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 7980 is in hundredths: the 79.80 typed below is that full amount.
        RefundFragmentActivity.start(caller, "9004", "1002-1", RefundFragmentActivity.TYPE_RETURN_REFUND, 7980, 0, 0);
        RefundFragmentActivity refund = Robolectric.buildActivity(RefundFragmentActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        refund.findViewById(R.id.addPhoto).performClick();
        File photo = takePhoto(refund, Color.YELLOW);
        refund.findViewById(R.id.layout_reason).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 of the reason list is the reason the server is expected to store, checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((TextView) refund.findViewById(R.id.ed_amount)).setText("79.80");
        refund.findViewById(R.id.commit).performClick();
        waitFor(refund::isFinishing);

        // The refund is read from the order's second item, index 1, with its reason and
        // photo_list.
        JSONObject applied = serverOrder("9004").getJSONArray("order_item_list").getJSONObject(1).getJSONObject("refund");
        assertEquals("尺码不合适", applied.getString("reason"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(applied.getJSONArray("photo_list").getString(0)));
    }

    @Test
    public void thePagesUploadCallGetsTheStoredPhotosUrl() throws Exception {
        Activity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowserActivity.open(shell, "http://m.mall.example/refund.html", "退款");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        WebView page = ((PullToRefreshWebView) browser.findViewById(R.id.webView1)).getRefreshableView();
        // appNative is the name under which the page's bridge object is registered on the WebView.
        JSInterface bridge = (JSInterface) shadowOf(page).getJavascriptInterface("appNative");
        // cmd 2 asks for a photo. success_callback and failure_callback name the page functions
        // the app calls back, as the javascript: URLs below show.
        String call = "{\"cmd\":2,\"data\":{\"ratio\":0},\"success_callback\":\"uploaded\",\"failure_callback\":\"failed\"}";

        // the user first closes the photo sheet: the page hears of the failure
        bridge.call(call);
        MediaProxyActivity proxy = openProxy(browser);
        // Idling lets the proxy show its photo sheet, which is then found by its fragment tag.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) proxy.getSupportFragmentManager().findFragmentByTag("proxyChoosePhoto")).getDialog()
                .findViewById(R.id.cancel).performClick();
        // Cancelling calls the failure function with no argument by loading a javascript: URL into
        // the page.
        waitFor(() -> "javascript:var callback = failed; callback();".equals(shadowOf(page).getLastLoadedUrl()));

        // Same call again: a new proxy opens the sheet, and this time the camera option is chosen.
        bridge.call(call);
        proxy = openProxy(browser);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) proxy.getSupportFragmentManager().findFragmentByTag("proxyChoosePhoto")).getDialog()
                .findViewById(R.id.go_photo).performClick();
        File photo = takePhoto(proxy, Color.CYAN);
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:var callback = uploaded; callback(\""));
        // The URL is the callback's single string argument. For "javascript:var callback =
        // uploaded; callback(\"X\");" the regex yields X.
        String url = shadowOf(page).getLastLoadedUrl().replaceAll(".*callback\\(\"(.*)\"\\);$", "$1");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(url));
        // the callback's receiver is registered without an export flag, which a target of 34 or more refuses
        assertTrue(browser.getApplicationInfo().targetSdkVersion < 34);
    }

    /**
     * Reads the next intent the browser started, so it must come right after each bridge call,
     * once per call.
     */
    private static MediaProxyActivity openProxy(Activity browser) {
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(MediaProxyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MediaProxyActivity.class, intent).setup().get();
    }

    /**
     * Finds the order by order_uid among TradeState.orders(10001), and fails the test if it is
     * missing.
     */
    private static JSONObject serverOrder(String uid) {
        for (JSONObject order : TradeState.orders(10001)) {
            if (order.optString("order_uid").equals(uid)) {
                return order;
            }
        }
        throw new AssertionError("no order " + uid);
    }

    /** Plays the camera the activity opened: writes a picture to the file it named, answers OK. */
    public static File takePhoto(Activity activity, int color) throws IOException {
        // Pops the pending startActivityForResult intent, so each addPhoto click must be followed
        // by exactly one takePhoto.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file through EXTRA_OUTPUT; only the URI's path is used, as a
        // local file path.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // An 800 by 600 picture of one colour, written as JPEG at quality 90. Its bytes are what
        // the fetched uploads must match.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with null data to the activity's result handler, as a camera does
        // after writing to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    public static byte[] fetch(String url) throws IOException {
        // Reads the whole response body. For HTTP, openStream throws an IOException on an error
        // status, which fails the calling test.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
