/*
 * Robolectric tests of the home list on MainActivity. One test waits for a two-product row, taps a
 * product, and then taps search. The other stores a home page and points the home page address at
 * a port where nothing listens. It then checks that a component without a view holder still takes
 * a row. Rows are built by calling the adapter's getView directly rather than read from drawn
 * children.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class HomeFragment2Test {

    @Before
    public void session() {
        MallTestApplication.session();
    }

    @Test
    public void theHomePageOpensATappedProductAndSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // The page loads asynchronously, so this polls until a row with a goods1 view can be
        // built.
        MallTestApplication.waitFor(() -> productRow(home) != null);
        View row = productRow(home);
        assertEquals("纯棉圆领T恤", ((TextView) row.findViewById(R.id.title1)).getText().toString());
        row.findViewById(R.id.goods1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent here carries item_uid as a query parameter of its data URI, unlike the
        // list tab's intent, which uses an extra.
        assertEquals("1001", detail.getData().getQueryParameter("item_uid"));

        main.findViewById(R.id.home_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHomeComponentOfAStyleWithoutAHolderShowsAsAnEmptyRowAmongTheOthers() {
        // the page kept from the last visit; this time the server can't be reached
        MKStorage.setStringValue("homepage", "{\"data\":{\"component\":[{\"valueType\":\"dividerLine\",\"value\":{\"type\":\"dotted\"}},"
                + "{\"valueType\":\"componentTitle\",\"value\":{\"title\":\"热卖推荐\"}}]}}");
        // MKUrl.HOME_PAGE is static and is set before the activity is built, so the home request
        // fails and the list has only the stored page to show.
        MKUrl.HOME_PAGE = "http://127.0.0.1:1/homepage/app/data/get";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        ListAdapter rows = home.getAdapter();
        // Rows are counted past any headers. With one header and no footers, two components give a
        // count of 3.
        int first = home.getHeaderViewsCount();
        // No wait is needed: the stored page is expected in the adapter as soon as setup returns.
        assertEquals(first + 2 + home.getFooterViewsCount(), rows.getCount());
        // The dividerLine component, which has no holder, gives a row without a title view, while
        // the next row shows the componentTitle.
        assertEquals(null, rows.getView(first, null, home).findViewById(R.id.title));
        assertEquals("热卖推荐", ((TextView) rows.getView(first + 1, null, home).findViewById(R.id.title)).getText().toString());
    }

    /** The first two-product row of the home list, null until the page is drawn. */
    private static View productRow(ListView home) {
        ListAdapter rows = home.getAdapter();
        // The adapter may still be null while waitFor polls, so null ends the scan with no row
        // found.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Passing a null convertView makes a fresh row each call, so the row returned is not
            // one of the list's drawn children.
            View row = rows.getView(i, null, home);
            if (row != null && row.findViewById(R.id.goods1) != null) {
                return row;
            }
        }
        return null;
    }
}
