/*
 * Tests BrowserActivity opened through BrowserActivity.open from a set-up MainActivity. Each test
 * plays the page's part by calling the WebViewClient, the WebChromeClient or the registered
 * JavaScript bridge directly. It then checks what the activity started, showed or loaded.
 * openAPage sets the fields fresh before each test, and the cookie checks read session_token and
 * access_token back from MKStorage.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshWebView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BrowserActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.listeners.js.JSInterface;
import com.jalmeza.mall.wxapi.WXEntryActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's WebView runs no page: the page's side (links, prompts) is played through the screen's own clients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class BrowserActivityTest {

    /**
     * Kept beside browser so a test can move the activity through lifecycle steps after setup.
     */
    private ActivityController<BrowserActivity> screen;
    private BrowserActivity browser;
    /**
     * The WebView inside the pull-to-refresh wrapper; its shadow records loaded URLs, reloads and
     * the installed clients.
     */
    private WebView page;

    @Before
    public void openAPage() {
        MallTestApplication.session();
        // opened from within the app, whose main shell has configured its tabs
        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent is taken from the caller's shadow rather than built here, so the test covers
        // the extras open writes.
        BrowserActivity.open(caller, "http://m.mall.example/about.html", "关于我们");
        Intent open = shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(BrowserActivity.class, open).setup();
        browser = screen.get();
        page = ((PullToRefreshWebView) browser.findViewById(R.id.webView1)).getRefreshableView();
    }

    @Test
    public void thePageLoadsWithTheSessionAndItsLinksOpenScreensDialOrStayInPlace() {
        assertEquals("http://m.mall.example/about.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("关于我们", text(R.id.title_bar_center_default));
        // The screen appends its own suffix to the user agent; only the ending is checked.
        assertTrue(page.getSettings().getUserAgentString().endsWith(" ServerVersion/1.2.0 Bizcode/mall"));
        String cookies = CookieManager.getInstance().getCookie("http://m.mall.example/");
        // The stored session token must be among the cookies for the page's host; the cookie
        // string doubles as the failure message.
        assertTrue(cookies, cookies.contains(MKStorage.getStringValue("session_token", null)));

        // true means the screen handled the link itself: a detail link becomes a DetailActivity
        // start that keeps item_uid=1004 in the intent data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mall.example/detail.html?item_uid=1004"));
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getData().getQueryParameter("item_uid"));

        // false leaves a plain page link to the WebView, and no activity starts.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mall.example/help.html"));
        assertNull(shadowOf(browser).getNextStartedActivity());

        // A tel: link goes to the dialer with ACTION_DIAL, which shows the number without placing
        // a call.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void theShareButtonAsksThePageAndItsAnswerOpensTheShareSheet() {
        // Finishing a page makes the screen inject a script that defines mkFunction, which the
        // share button relies on.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://m.mall.example/about.html");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:var mkFunction = new Object();"));
        browser.findViewById(R.id.title_bar_right).performClick();
        // The share button doesn't share by itself: it loads a javascript: URL calling sharePage,
        // and the page answers through a prompt.
        assertEquals("javascript:mkFunction.sharePage()", shadowOf(page).getLastLoadedUrl());

        // A prompt naming any other function returns false and is left to default handling.
        assertFalse(prompt("{\"function\":\"other\"}"));
        assertTrue(prompt("{\"function\":\"sharePage\",\"param\":{\"title\":\"关于我们\",\"image\":\"\","
                + "\"url\":\"http://m.mall.example/about.html\",\"desc\":\"商城简介\"}}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        // This choice builds an SMS intent whose body is the title followed directly by the URL
        // with no separator; choosing also dismisses the sheet.
        sheet.findViewById(R.id.share_message).performClick();
        Intent sms = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("关于我们http://m.mall.example/about.html", sms.getStringExtra("sms_body"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aShareLinkWithAnAppSharesThereAtOnce() {
        // The query carries a percent-encoded title, text and url, an empty image and an app name;
        // with app set the screen skips its own sheet and starts WXEntryActivity at once.
        String link = "http://m.mall.example/sharesdk.html?title=%E6%98%A5%E5%AD%A3%E4%B8%8A%E6%96%B0"
                + "&text=new&url=http%3A%2F%2Fm.mall.example%2Flist.html&image=&app=weixin";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent wechat = shadowOf(browser).getNextStartedActivity(); // the WeChat stand-in answers: cancelled
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // Running the started activity shows the outcome: it finishes immediately and leaves a
        // toast.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesShareCallOpensItsShareSheetWhoseCopyTakesThePagesText() {
        // The bridge is found under the name the screen registered, appNative, and is called as
        // the page would call it.
        JSInterface bridge = (JSInterface) shadowOf(page).getJavascriptInterface("appNative");
        // cmd 1 with share fields opens the share sheet; app_copy_text, not the share URL, is what
        // the copy choice puts on the clipboard.
        bridge.call("{\"cmd\":1,\"data\":{\"app_share_title\":\"春季上新\",\"app_share_desc\":\"新品\","
                + "\"app_share_url\":\"http://m.mall.example/list.html?category_id=1\",\"app_copy_text\":\"春季上新 低至5折\"}}");
        // Idling lets main-thread work queued by the call run before the fragment is looked up by
        // its tag H5Share.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("H5Share");
        GridView choices = (GridView) sheet.getDialog().findViewById(R.id.gridView);
        // The five choices in display order; position 3 is the copy choice clicked next.
        assertEquals(Arrays.asList("微信好友", "朋友圈", "微博", "复制链接", "短信"), Browse.texts(choices, R.id.text, 5));
        // Position 3 and id 3 select the fourth choice; no row view is passed.
        choices.performItemClick(null, 3, 3);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("春季上新 低至5折", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginAskedForByThePageReloadsItWithTheUsersCookieOnReturn() {
        // A login page link isn't loaded; the screen starts LoginActivity with ACTION_VIEW
        // instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mall.example/login.html"));
        Intent login = shadowOf(browser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, login.getAction());

        // what LoginActivity, opened from a page, does on success
        boolean[] done = new boolean[1];
        // The cookie check at the end reads access_token from MKStorage after this login succeeds.
        MKUserCenter.login("13800138000", "123456", 1, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject response) {
                EventBus.getDefault().post(new LoginEvent(BrowserActivity.class.getName()));
                done[0] = true;
            }

            @Override
            public void onFail(MKBaseObject response) {
            }

            @Override
            public void onError() {
            }
        });
        // Only onSuccess sets the flag; onFail and onError leave it false.
        MallTestApplication.waitFor(() -> done[0]);
        // A pause and resume plays the return from LoginActivity, and exactly one reload must
        // follow.
        screen.pause().resume();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        String cookies = CookieManager.getInstance().getCookie("http://m.mall.example/");
        assertTrue(cookies, cookies.contains(MKStorage.getStringValue("access_token", null)));
    }

    private boolean prompt(String message) {
        // The result's callback does nothing; only the boolean from onJsPrompt counts, true when
        // the screen took the message.
        JsPromptResult result = new JsPromptResult(r -> { });
        return shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "", result);
    }

    private String text(int id) {
        return ((TextView) browser.findViewById(id)).getText().toString();
    }
}
