/*
 * Drives the my-collections screen end to end against the test server. A newly registered account
 * collects two items, the screen lists them, edit mode deletes one, and the server's own list is
 * then checked. The helpers read rows through the list's adapter rather than from on-screen
 * children, so rows are built on demand and the header offset matters. Each server call gets a
 * flag-setting listener and is awaited with waitFor before the next step. A configuration change
 * at the end checks how many fragments the recreated screen holds.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MyCollectionActivityM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CollectionTest {

    @Test
    public void myCollectionsListTheCollectedItemsAndEditModeDeletesTheSelectedOnesOnTheServerAndTurningKeepsTwoTabs() {
        MallTestApplication.session();
        AccountTests.registerNew("13900000014");
        // collected on the item detail, in this order
        for (String itemUid : new String[]{"1001", "1003"}) {
            final boolean[] done = {false};
            MKItemCenter.addCollect(new String[]{itemUid}, MallTestApplication.listener(done));
            waitFor(() -> done[0]);
        }

        ActivityController<MyCollectionActivityM> controller = Robolectric.buildActivity(MyCollectionActivityM.class).setup();
        MyCollectionActivityM screen = controller.get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // The adapter count includes the pull-to-refresh header and footer views, so two collected
        // items means 2 plus those extras.
        waitFor(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        View newest = row(list, 0);
        assertEquals("北欧风陶瓷马克杯", ((TextView) newest.findViewById(R.id.name)).getText().toString());
        assertEquals("纯棉圆领T恤", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.category_bar).getVisibility());
        // Outside edit mode, each row's selection box is hidden.
        assertEquals(View.GONE, newest.findViewById(R.id.select_lay).getVisibility());

        View edit = screen.findViewById(R.id.title_bar_right);
        assertTrue(AccountTests.findText(edit, "编辑") != null);
        edit.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_layout).getVisibility());
        // row() builds a fresh view on each call, so row 0 is fetched again to see the edit-mode
        // layout; the earlier newest view predates the click.
        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.select_lay).getVisibility());
        first.findViewById(R.id.select_lay).performClick();
        screen.findViewById(R.id.collection_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗？", ((TextView) confirm.findViewById(R.id.pay_type_label)).getText().toString());
        confirm.findViewById(R.id.method_two).performClick();

        // Deletion is asynchronous; a count of one item plus the extras shows the list has
        // reloaded.
        waitFor(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("纯棉圆领T恤", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        MKItem[] held = serverCollection();
        assertEquals(1, held.length);
        assertEquals("1001", held[0].getItem_uid());
        // After the delete the title button still reads the edit-mode label, so the screen stays
        // in edit mode.
        assertTrue(AccountTests.findText(edit, "完成") != null);

        // turned, the screen keeps its two tabs, not four on top of each other
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // controller.get() now returns the recreated activity. Exactly two fragments in its
        // manager shows the old ones were not added again.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
        controller.pause().stop().destroy();
    }

    /**
     * Shifts the position past the header views and asks the adapter for a new view with no
     * convertView. The result therefore reflects the adapter's current state rather than a
     * recycled row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** What the server now lists as the user's collection (first page). */
    private static MKItem[] serverCollection() {
        // Page 0 with size 15 covers the one or two items this test collects.
        MKItemListResponse reply = MallTestApplication.reply(l -> MKUserCenter.getCollectionList(0, 15, l));
        return reply.getData().getItem_list();
    }
}
