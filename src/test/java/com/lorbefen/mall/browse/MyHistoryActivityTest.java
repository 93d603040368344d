/*
 * Seeds the viewing history with HistoryItem records as JSON through ScanHistoryUtil, then drives
 * MyHistoryActivity. One test checks the row order, the split price and that a tap opens the
 * detail screen. The other ticks rows in edit mode, confirms the delete dialog and checks the
 * stored count. It then rebuilds the screen to see the deletion persisted and to reach the
 * empty-history layout.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.JSONUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class MyHistoryActivityTest {

    @Before
    public void viewSomeItems() {
        // as the item detail screen stores each item it shows
        Context app = RuntimeEnvironment.getApplication();
        ScanHistoryUtil.addValue(app, JSONUtil.objectToJson(new HistoryItem("i1", "纯棉圆领T恤", "5900", "1001")));
        ScanHistoryUtil.addValue(app, JSONUtil.objectToJson(new HistoryItem("i2", "无线蓝牙耳机", "19900", "1004")));
        ScanHistoryUtil.addValue(app, JSONUtil.objectToJson(new HistoryItem("i3", "北欧风陶瓷马克杯", "2800", "1003")));
        // i1 is added twice. The list expects three names with i1 first (i1, i3, i2), so a
        // repeated item is stored once and moves to the newest place.
        ScanHistoryUtil.addValue(app, JSONUtil.objectToJson(new HistoryItem("i1", "纯棉圆领T恤", "5900", "1001")));
    }

    @Test
    public void viewedItemsShowNewestFirstAndATapOpensTheItem() {
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals(Arrays.asList("纯棉圆领T恤", "北欧风陶瓷马克杯", "无线蓝牙耳机"), Browse.texts(list, R.id.history_name, 3));
        // The third row is the earphones, stored as 19900: it shows 199 and .00 in separate views,
        // so stored prices are in hundredths.
        assertEquals(Arrays.asList("199", ".00"), Arrays.asList(
                Browse.texts(list, R.id.price_int, 3).get(2), Browse.texts(list, R.id.price_point, 3).get(2)));

        // Child 1 is the mug because the list has not scrolled: visible children line up with
        // positions 0 to 2.
        View row = list.getChildAt(1);
        // The point lies inside row 1's bounds, so the list's own hit test picks the mug row.
        Browse.tap(list, row.getLeft() + 100, row.getTop() + 10);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the uid given as HistoryItem's last argument: 1003 for the
        // mug.
        assertEquals("1003", detail.getStringExtra("item_uid"));
    }

    @Test
    public void tickedItemsAreDeletedForGoodAndAnEmptyHistoryLeadsHome() {
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listView);
        // Edit mode is entered before the tick, as a user would do it. Child 1 is again the mug.
        history.findViewById(R.id.title_bar_right).performClick(); // 编辑
        list.getChildAt(1).findViewById(R.id.history_select).performClick();
        history.findViewById(R.id.history_delete).performClick();
        // The count is read straight from storage, and drops from three to two.
        confirm();
        assertEquals(2, ScanHistoryUtil.queryValues(history).size());

        // A fresh activity reads storage again, so the names below show the deletion persisted and
        // is not only in the old adapter.
        history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        list = (ListView) history.findViewById(R.id.listView);
        assertEquals(Arrays.asList("纯棉圆领T恤", "无线蓝牙耳机"), Browse.texts(list, R.id.history_name, 2));
        history.findViewById(R.id.title_bar_right).performClick();
        // all_select ticks both remaining rows, so the delete empties the history.
        history.findViewById(R.id.all_select).performClick();
        history.findViewById(R.id.history_delete).performClick();
        confirm();
        assertEquals(0, ScanHistoryUtil.queryValues(history).size());
        // With nothing left, the empty layout shows and the edit button is hidden, leaving the
        // go-home button to act on.
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.title_bar_right).getVisibility());
        history.findViewById(R.id.history_go_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    private static void confirm() {
        // getLatestDialog gives the most recently shown dialog, so confirm must follow the delete
        // click directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label check makes sure this is the delete confirmation before method_two, the button
        // the test uses to accept, is clicked.
        assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.pay_type_label)).getText().toString());
        dialog.findViewById(R.id.method_two).performClick();
    }
}
