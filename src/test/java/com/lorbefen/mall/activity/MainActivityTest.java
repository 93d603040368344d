/*
 * Checks the main shell's bottom bar and tab routing. For a user who has not logged in, the cart
 * tab asks for a log-in and leaves Home selected, yet still shows the cart count posted on the
 * event bus. Nav turns a host URL naming a tab into a MainActivity intent carrying that tab's tag.
 */
package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.ShopCartNotifyEvent;
import com.lorbefen.mall.fragment.home.HomeFragment2;
import com.lorbefen.mall.nav.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class MainActivityTest {

    @Test
    public void cartTabAsksALoggedOutUserToLogInAndKeepsHomeWhileItsBadgeCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the bar and the Home fragment attach before the asserts run.
        ShadowLooper.idleMainLooper();
        View bar = main.findViewById(R.id.navigationNormal);
        View home = bar.findViewWithTag("/index.html");
        View cart = bar.findViewWithTag(main.getString(R.string.tag_cart));
        assertTrue(home.isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("/index.html") instanceof HomeFragment2);

        cart.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The log-in screen receives the cart's path as its context.
        assertEquals("/cart.html", login.getStringExtra("loginContext"));
        assertTrue(home.isSelected());
        assertFalse(cart.isSelected());

        // The badge takes its count from a ShopCartNotifyEvent for the cart's tag; posting 3 makes
        // it visible and reading 3.
        EventBus.getDefault().post(new ShopCartNotifyEvent(main.getString(R.string.tag_cart), 3));
        TextView badge = (TextView) cart.findViewById(R.id.notify);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void navSendsATabLinkToTheMainShellWithItsTag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A /mine.html link on the app's own host becomes an intent back to MainActivity, with
        // /mine.html as its tag extra.
        Nav.from(main).toUri("http://" + main.getString(R.string.host) + "/mine.html");
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("/mine.html", tab.getStringExtra("tag"));
    }
}
