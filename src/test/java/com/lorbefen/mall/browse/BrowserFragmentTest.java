/*
 * Checks a navigation tab whose link is an arbitrary page. Before each test, the stored biz_info
 * bar is marked valid and a brand-day tab is appended, so MainActivity builds that tab. The test
 * selects the tab by its view tag, which is the link's path, finds the BrowserFragment under the
 * same tag and plays page callbacks through the WebView shadow. It ends by switching away and back
 * and expects exactly one reload.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshWebView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BrowserActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.fragment.BrowserFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A tab whose path has no screen of its own is a web page (BrowserFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class BrowserFragmentTest {

    private static final String LINK = "http://m.mall.example/brand-day.html";

    @Before
    public void aMallWhoseBarHasAPageTab() throws Exception {
        MallTestApplication.session();
        // biz_info is parsed from what session() stored; the edited JSON must be written back
        // before the test builds MainActivity.
        JSONObject bizInfo = new JSONObject(MKStorage.getStringValue("biz_info", null));
        // put returns the same object, so bar is the stored bar itself, now with valid set to 1.
        JSONObject bar = bizInfo.getJSONObject("navigation_bar").put("valid", 1);
        bar.getJSONArray("tab_list").put(new JSONObject().put("link", LINK).put("text", "品牌日").put("is_default", false));
        MKStorage.setStringValue("biz_info", bizInfo.toString());
    }

    @Test
    public void thePageTabLoadsOpensLinksSharesAndReloadsWhenShownAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.navigation);
        // Tab views are tagged with the link's path only, without host or query: /brand-day.html.
        bar.findViewWithTag("/brand-day.html").performClick();
        ShadowLooper.idleMainLooper();
        BrowserFragment tab = (BrowserFragment) main.getSupportFragmentManager().findFragmentByTag("/brand-day.html");
        WebView page = ((PullToRefreshWebView) tab.getView().findViewById(R.id.webView)).getRefreshableView();
        assertEquals(LINK, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(page, LINK);
        // Finishing the load hides the progress view.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.progress).getVisibility());
        // A list link opens GoodsListActivity and another page link opens BrowserActivity; both
        // return true, so neither loads inside the tab.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mall.example/list.html?brand_id=4"));
        assertEquals(GoodsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mall.example/brand-story.html"));
        assertEquals(BrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tab.getView().findViewById(R.id.title_bar_right).performClick();
        // As in BrowserActivity, the share button calls sharePage in the page, and the sheet opens
        // only when the prompt answer comes back.
        assertEquals("javascript:mkFunction.sharePage()", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, LINK, "{\"function\":\"sharePage\",\"param\":"
                + "{\"title\":\"品牌日\",\"image\":\"\",\"url\":\"" + LINK + "\",\"desc\":\"\"}}", "", new JsPromptResult(r -> { })));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Switching to the /index.html tab and back, then idling, must reload the page exactly
        // once.
        bar.findViewWithTag("/index.html").performClick();
        bar.findViewWithTag("/brand-day.html").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
