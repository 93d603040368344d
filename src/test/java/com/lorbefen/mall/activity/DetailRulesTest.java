/*
 * Robolectric tests of the item detail screen. Each test builds DetailActivity with an item_uid
 * extra and uses waitFor to poll until the item has loaded before it acts. The tests check three
 * things: an item that loads while the activity is stopped is still bound when it resumes; only
 * back leaves the screen, and back first closes an open SKU sheet; and the SKU sheet disables
 * sold-out values, requires every property and caps the count at stock. The helper value finds a
 * clickable value button, and press delivers a key and then drains the main looper.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.MallTestApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class DetailRulesTest {

    @Test
    public void anItemArrivingAfterTheScreenWasLeftIsStillShownOnReturn() {
        // The controller is kept so the activity can be moved through its lifecycle one step at a
        // time instead of all at once with setup().
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_uid", "1002"));
        controller.create().start().resume();
        // the user leaves before the item arrives: the state is saved
        controller.pause().saveInstanceState(new Bundle()).stop();
        DetailActivity detail = controller.get();
        // The load sets mkItem while the activity is stopped, so its views are bound only after
        // the start and resume that follow.
        waitFor(() -> detail.mkItem != null);
        controller.start().resume();
        // Draining the main looper runs any UI work that was posted on resume before the
        // visibility and title are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_have_good).getVisibility());
        assertEquals("烟台红富士苹果 5斤装", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void onlyBackLeavesTheDetailAndItFirstClosesAnOpenSkuSheet() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_uid", "1003")).setup().get();
        waitFor(() -> detail.findViewById(R.id.detail_have_good).getVisibility() == View.VISIBLE);

        // A key other than back must leave the activity open.
        press(detail, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.addcart).performClick();
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        // With the sheet open, the first back only hides the sheet and its dimming background
        // (detail_background becomes GONE); the activity keeps running.
        press(detail, KeyEvent.KEYCODE_BACK);
        assertFalse(detail.isFinishing());
        assertFalse(detail.findViewById(R.id.sku_confirm).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_background).getVisibility());

        // With no sheet open, the next back finishes the activity.
        press(detail, KeyEvent.KEYCODE_BACK);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theSkuSheetOffersOnlyValuesInStockAndAsksForEveryProperty() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_uid", "1001")).setup().get();
        waitFor(() -> detail.findViewById(R.id.detail_have_good).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.addcart).performClick();
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        // sku_item_attr holds one row per property, and value searches it recursively for a button
        // by its text.
        ViewGroup properties = (ViewGroup) detail.findViewById(R.id.sku_item_attr);

        value(properties, "白色").performClick();
        // white comes only in M: L is sold out
        assertFalse(value(properties, "L").isEnabled());
        assertTrue(value(properties, "M").isEnabled());
        // Size is still unchosen at this point, so confirming is refused with a toast naming that
        // property; every property must be picked first.
        detail.findViewById(R.id.sku_confirm).performClick();
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());

        value(properties, "M").performClick();
        String chosen = ((TextView) detail.findViewById(R.id.sku_desc)).getText().toString();
        assertTrue(chosen, chosen.contains("颜色: 白色") && chosen.contains("尺码: M"));
        // The count starts at 1, so nineteen plus clicks reach 20, which is the stock of white M;
        // the next click is refused with a toast and the number stays at 20.
        for (int i = 1; i < 20; i++) {
            detail.findViewById(R.id.sku_plus).performClick();
        }
        assertEquals("20", ((TextView) detail.findViewById(R.id.sku_number)).getText().toString());
        detail.findViewById(R.id.sku_plus).performClick();
        assertEquals("最大库存了", ShadowToast.getTextOfLatestToast());
        assertEquals("20", ((TextView) detail.findViewById(R.id.sku_number)).getText().toString());
    }

    /** The value button with the given text in the SKU sheet. */
    private static View value(ViewGroup group, String text) {
        // Depth-first search that returns the first TextView with exactly this text and a click
        // listener, so plain labels with the same text are skipped; it returns null when nothing
        // matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.hasOnClickListeners()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = value((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(DetailActivity detail, int keyCode) {
        // onKeyDown is called directly instead of through dispatch. Idling afterwards finishes
        // anything it posted, such as hiding the sheet, before the caller asserts.
        detail.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
    }
}
