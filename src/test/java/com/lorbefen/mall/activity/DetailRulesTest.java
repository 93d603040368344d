package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class DetailRulesTest {

    @Test
    public void anItemArrivingAfterTheScreenWasLeftIsStillShownOnReturn() {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_uid", "1002"));
        controller.create().start().resume();
        // the user leaves before the item arrives: the state is saved
        controller.pause().saveInstanceState(new Bundle()).stop();
        DetailActivity detail = controller.get();
        waitFor(() -> detail.mkItem != null);
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_have_good).getVisibility());
        assertEquals("烟台红富士苹果 5斤装", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void onlyBackLeavesTheDetailAndItFirstClosesAnOpenSkuSheet() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_uid", "1003")).setup().get();
        waitFor(() -> detail.findViewById(R.id.detail_have_good).getVisibility() == View.VISIBLE);

        press(detail, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.addcart).performClick();
        waitFor(() -> detail.findViewById(R.id.sku_confirm) != null && detail.findViewById(R.id.sku_confirm).isShown());
        press(detail, KeyEvent.KEYCODE_BACK);
        assertFalse(detail.isFinishing());
        assertFalse(detail.findViewById(R.id.sku_confirm).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_background).getVisibility());

        press(detail, KeyEvent.KEYCODE_BACK);
        assertTrue(detail.isFinishing());
    }

    private static void press(DetailActivity detail, int keyCode) {
        detail.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
