/*
 * Tests GoodsListActivity started four ways: by an ACTION_VIEW list link, by a title extra, and by
 * keyword extras that find one item or none. Loading is asynchronous, so every test waits on the
 * adapter count or a view's visibility before asserting. prices and sorted turn the shown price
 * texts into BigDecimal lists so order is compared numerically, skipping the blank filler cell's
 * empty text.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class GoodsListActivityTest {

    @Before
    public void session() {
        MallTestApplication.session();
    }

    @Test
    public void aCategoryListSortsByPriceBothWaysAndOpensTheTappedItem() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://m.mall.example/list.html?category_id=2&title=水果"));
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
        // At least six items must arrive; the count is then fixed so later reads cover the same
        // rows after each re-sort.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() >= 6);
        int fruits = grid.getAdapter().getCount();
        // A category list hides the search title bar.
        assertEquals(View.GONE, list.findViewById(R.id.good_list_search_title).getVisibility());

        // The first price click sorts ascending and the second descending; each wait passes once
        // the shown prices equal the sorted list, or its reverse after the second click.
        list.findViewById(R.id.rl_price).performClick();
        MallTestApplication.waitFor(() -> prices(grid, fruits).equals(sorted(prices(grid, fruits))));
        list.findViewById(R.id.rl_price).performClick();
        MallTestApplication.waitFor(() -> Lists.reverse(prices(grid, fruits)).equals(sorted(prices(grid, fruits))));
        // After the descending sort the top cell holds the highest price, 128.00, and tapping it
        // opens item 1013.
        assertEquals("128.00", Browse.texts(grid, R.id.current_price, 1).get(0));

        // performItemClick calls the grid's item listener without touch; the detail intent carries
        // item_uid as an extra, not in its data.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1013", detail.getStringExtra("item_uid"));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilTheLastOne() {
        Intent intent = new Intent().putExtra("title", "新人专享");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.gridView);
        GridView grid = pull.getRefreshableView();
        // The first page holds exactly 20 items, so a pull-up is needed for more.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() == 20);

        Browse.pullUp(pull);
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() > 20);
        int all = grid.getAdapter().getCount();
        // A pull-up past the last page adds nothing and shows a toast; the count stays at all.
        Browse.pullUp(pull);
        assertEquals("暂时没有更多商品了", ShadowToast.getTextOfLatestToast());
        assertEquals(all, grid.getAdapter().getCount());
    }

    @Test
    public void theBlankCellThatEvensTheGridOpensNothing() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class,
                new Intent().putExtra("keyword", "T恤")).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
        // Cell 1 is a blank filler, so the count of 2 is one found item plus the filler.
        MallTestApplication.waitFor(() -> grid.getAdapter().getCount() == 2);
        View blank = grid.getChildAt(1);
        // Real touches land 20 px inside each cell: the blank cell at position 1 starts nothing,
        // while the item at position 0 opens item 1001.
        Browse.tap(grid, blank.getLeft() + 20, blank.getTop() + 20);
        assertNull(shadowOf(list).getNextStartedActivity());
        View item = grid.getChildAt(0);
        Browse.tap(grid, item.getLeft() + 20, item.getTop() + 20);
        assertEquals("1001", shadowOf(list).getNextStartedActivity().getStringExtra("item_uid"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class,
                new Intent().putExtra("keyword", "潜水艇")).setup().get();
        // An empty result shows hint_none and a toast, and the keyword stays in the search field.
        MallTestApplication.waitFor(() -> list.findViewById(R.id.hint_none).getVisibility() == View.VISIBLE);
        assertEquals("暂时没有商品哦", ShadowToast.getTextOfLatestToast());
        assertEquals("潜水艇", ((TextView) list.findViewById(R.id.good_list_search)).getText().toString());
    }

    /**
     * Reads the first count rows; count must not exceed the adapter's size.
     */
    private static List<BigDecimal> prices(GridView grid, int count) {
        List<BigDecimal> prices = new ArrayList<>();
        for (String price : Browse.texts(grid, R.id.current_price, count)) {
            if (!price.isEmpty()) { // not the blank cell that evens the grid
                prices.add(new BigDecimal(price));
            }
        }
        return prices;
    }

    /**
     * Sorts a copy, so the list read from the grid keeps display order for the comparison.
     */
    private static List<BigDecimal> sorted(List<BigDecimal> prices) {
        List<BigDecimal> sorted = new ArrayList<>(prices);
        Collections.sort(sorted);
        return sorted;
    }
}
