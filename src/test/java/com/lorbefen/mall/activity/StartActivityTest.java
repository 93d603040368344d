/*
 * Drives the splash screen through Robolectric's paused main looper to see where it leads. It
 * should lead to the welcome pager on a first run, to the main shell once the stored welcome flag
 * is false, and to nothing if the splash is destroyed before its delay ends. The welcome test
 * checks that only a click made while the pager shows its third and last page starts MainActivity
 * and finishes the welcome screen. nextAfterSplash reads the stored flag on each call, so its two
 * calls must stay on either side of the flag write.
 */
package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class StartActivityTest {

    @Test
    public void splashOpensTheWelcomePagesOnFirstRunAndTheMainShellAfterUnlessLeft() {
        // With IS_NEED_WELCOME not yet written in storage, the splash treats this as a first run.
        assertEquals(WelcomeActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
        MKStorage.setBooleanValue(StartActivity.IS_NEED_WELCOME, false);
        assertEquals(MainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

        // left during the splash: nothing opens after it
        StartActivity left = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
        // Two seconds covers the whole span nextAfterSplash idles through (1 s + 1 s), so a
        // delayed start that outlived destroy would show up here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void onlyTheLastWelcomePageOpensTheMainShell() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpaper);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is current, so a click on its view must start nothing.
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Jumps to index 2 of 3 without animation; idling lets the pager lay out that page's view.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // Child order doesn't tell which child holds the last page, so every attached child is
        // clicked; the check above shows a first-page click starts nothing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /**
     * Sets up a fresh splash, idles one second and asserts nothing has started, then idles one
     * more and returns what started, so the splash delay lies between one and two seconds. Returns
     * null if nothing started.
     */
    private static Intent nextAfterSplash() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }
}
