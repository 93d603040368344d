/*
 * Checks the categories tab of MainActivity, selected by its view tag in the normal navigation
 * bar. It must load the categories page with the session token in the host's cookies. Its search
 * hint opens SearchActivity. A list link from the page is handled by the tab, which starts
 * GoodsListActivity with the whole link, query included, as the intent data.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.fragment.ClassifyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class ClassifyFragmentTest {

    @Before
    public void session() {
        MallTestApplication.session();
    }

    @Test
    public void theCategoriesTabShowsThePageWithTheSessionAndItsLinksOpenSearchAndTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tag is the link path; this tab sits in navigationNormal, not the configurable
        // navigation view the other tab tests edit.
        main.findViewById(R.id.navigationNormal).findViewWithTag("/categories.html").performClick();
        // Idling lets the fragment transaction from the click commit before the lookup by tag.
        ShadowLooper.idleMainLooper();
        ClassifyFragment tab = (ClassifyFragment) main.getSupportFragmentManager().findFragmentByTag("/categories.html");
        WebView page = (WebView) tab.getView().findViewById(R.id.category);
        assertEquals("http://m.mall.example/categories.html", shadowOf(page).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("http://m.mall.example/");
        assertTrue(cookies, cookies.contains(MKStorage.getStringValue("session_token", null)));

        tab.getView().findViewById(R.id.search_hint).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String link = "http://m.mall.example/list.html?category_id=2&title=水果";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        // The link passes on unchanged as the intent data, so category_id and title reach
        // GoodsListActivity inside it.
        assertEquals(link, list.getDataString());
    }
}
