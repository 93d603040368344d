/*
 * Drives the search screen. A keyword submitted from the keyboard is saved in SearchHistoryUtil
 * and sent to GoodsListActivity, and the search screen finishes. The captured intent is then
 * replayed to build the goods list, and the test waits for its two matches. The second test seeds
 * saved keywords and opens the search scoped to a shop. It checks newest-first order without
 * repeats and the shop hint, taps a keyword, and clears the history.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.db.SearchHistoryUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class SearchActivityTest {

    @Before
    public void session() {
        MallTestApplication.session();
    }

    @Test
    public void aTypedKeywordIsSavedAndListsTheMatchingItems() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the focus Activity.getCurrentFocus gives apart
        edit.setText("苹果");
        // onEditorAction delivers IME_ACTION_SEARCH to the field's editor action listener, the
        // same path the keyboard's search key takes.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("苹果", list.getStringExtra("keyword"));
        // The search screen finishes itself after starting the list, so it is not left behind the
        // results.
        assertTrue(search.isFinishing());
        assertEquals(Collections.singletonList("苹果"), SearchHistoryUtil.queryValues(search));

        // The captured intent is reused to build the list screen, so the keyword reaches it
        // exactly as sent.
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
        GridView grid = ((PullToRefreshGridView) goods.findViewById(R.id.gridView)).getRefreshableView();
        // Results arrive after setup, so the test waits until the grid holds the two matching
        // goods.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("烟台红富士苹果 5斤装", "新疆阿克苏冰糖心苹果"), Browse.texts(grid, R.id.title, 2));
        assertEquals(View.VISIBLE, goods.findViewById(R.id.good_list_search_title).getVisibility());
    }

    @Test
    public void savedKeywordsComeBackNewestFirstOpenTheListInTheShopAndClear() {
        SearchHistoryUtil.addValue(RuntimeEnvironment.getApplication(), "T恤");
        SearchHistoryUtil.addValue(RuntimeEnvironment.getApplication(), "耳机");
        // The keyword added twice is expected once, and first, so a repeated keyword is stored
        // once and becomes the newest.
        SearchHistoryUtil.addValue(RuntimeEnvironment.getApplication(), "T恤");
        // A shop_id extra scopes the search to one shop: it changes the field's hint and is passed
        // on with the keyword.
        Intent scoped = new Intent().putExtra("shop_id", "2");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, scoped).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        assertEquals(Arrays.asList("T恤", "耳机"), Browse.texts(list, R.id.item_history_text, 2));
        assertEquals("搜索本店铺商品", ((EditText) search.findViewById(R.id.search_edit)).getHint().toString());

        View first = list.getChildAt(0);
        // Tapping the first history row starts the list with that keyword and the same shop_id.
        Browse.tap(list, first.getLeft() + 2, first.getTop() + 2);
        Intent goods = shadowOf(search).getNextStartedActivity();
        assertEquals("T恤", goods.getStringExtra("keyword"));
        assertEquals("2", goods.getStringExtra("shop_id"));

        // A new screen without shop_id, so the clear runs unscoped.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_clear).performClick();
        assertTrue(SearchHistoryUtil.queryValues(search).isEmpty());
        list = (ListView) search.findViewById(R.id.listView);
        // Runs pending main-looper work so the list lays out again after the clear before its
        // child is read.
        ShadowLooper.idleMainLooper();
        View footer = list.getChildAt(0); // the footer row, its clear button now gone
        Browse.tap(list, footer.getLeft() + 2, footer.getTop() + 2);
        // The footer tap starts nothing once the history is empty.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
