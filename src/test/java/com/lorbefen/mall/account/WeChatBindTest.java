/*
 * Runs WeChat sign-in from the login screen through to the bind screen, with
 * WXApiStandIn.setSignInCode choosing the code the app receives. Before each test the WeChat
 * package is marked installed so the entry is shown, and LoginEvent contexts are recorded as in
 * the login tests. weChatLogin opens the login screen with a loginContext, taps the entry, and
 * builds WXEntryActivity from the intent the tap started, so the answer reaches the app. A new
 * WeChat user is sent to RegisterActivity to bind a phone, and a bound user is signed in directly.
 * Leaving the bind screen unbound signs the user out, but rotating it does not.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.RegisterActivity;
import com.lorbefen.mall.event.LoginEvent;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class WeChatBindTest {

    /**
     * Never cleared; JUnit 4 makes a fresh instance per test.
     */
    private final List<String> loginEvents = new ArrayList<>();

    public void onEventMainThread(LoginEvent event) {
        loginEvents.add(event.loginCotext);
    }

    @Before
    public void weChatInstalled() {
        // An installed package named com.tencent.mm makes the login screen show the WeChat entry,
        // which weChatLogin asserts.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(MallTestApplication.getInstance().getPackageManager()).installPackage(weChat);
        EventBus.getDefault().register(this);
    }

    @After
    public void reset() {
        EventBus.getDefault().unregister(this);
        // Clears the code so the next test starts without one; the cancelled-sign-in test relies
        // on this.
        WXApiStandIn.setSignInCode(null);
    }

    @Test
    public void aNewWeChatUserBindsAPhoneAndIsSignedInThereafterWithoutBinding() {
        WXApiStandIn.setSignInCode("wx-user-301");
        LoginActivity login = weChatLogin();
        waitFor(login::isFinishing);
        // The login screen finishes and starts the bind screen, passing the loginContext on
        // instead of posting a LoginEvent.
        Intent bindIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), bindIntent.getComponent().getClassName());
        assertEquals("/mine.html", bindIntent.getStringExtra("loginContext"));

        RegisterActivity bind = Robolectric.buildActivity(RegisterActivity.class, bindIntent).setup().get();
        // The register screen is reused in bind mode, as its button label shows.
        assertEquals("绑  定", ((TextView) bind.findViewById(R.id.regist)).getText().toString());
        ((EditText) bind.findViewById(R.id.phone)).setText("13900139301");
        String code = AccountTests.smsCode("13900139301", () -> bind.findViewById(R.id.send_msg).performClick());
        ((EditText) bind.findViewById(R.id.sms_text)).setText(code);
        ((EditText) bind.findViewById(R.id.password)).setText("abc123");
        bind.findViewById(R.id.regist).performClick();
        waitFor(bind::isFinishing);
        // The event comes only once binding completes, carrying the context forwarded from login.
        assertEquals(List.of("/mine.html"), loginEvents);

        // the bound phone and password now sign in too; the same WeChat user skips binding
        MKUserCenter.clearToken();
        final boolean[] byPhone = {false};
        MKUserCenter.login("13900139301", "abc123", 1, MallTestApplication.listener(byPhone));
        waitFor(() -> byPhone[0]);
        MKUserCenter.clearToken();
        LoginActivity again = weChatLogin();
        waitFor(again::isFinishing);
        assertTrue(MKUserCenter.isLogin());
        // A WeChat user who is already bound is signed in without the bind screen being started
        // again.
        assertNull(shadowOf(again).getNextStartedActivity());
        // Both sign-ins posted the same context, so the list holds it twice.
        assertEquals(List.of("/mine.html", "/mine.html"), loginEvents);
    }

    @Test
    public void leavingTheBindScreenUnboundSignsTheWeChatUserOutAndOpensTheMainShellButTurningTheDeviceDoesNot() {
        WXApiStandIn.setSignInCode("wx-user-302");
        LoginActivity login = weChatLogin();
        waitFor(login::isFinishing);
        // WeChat sign-in creates a session before binding, which leaving unbound must undo.
        assertTrue(MKUserCenter.isLogin());
        org.robolectric.android.controller.ActivityController<RegisterActivity> bind =
                Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Configuration turned = new Configuration(bind.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Recreates the bind screen; destruction caused by rotation must not count as leaving.
        bind.configurationChange(turned);
        assertTrue(MKUserCenter.isLogin());
        assertNull(shadowOf(bind.get()).getNextStartedActivity());

        bind.get().onBackPressed();
        // Leaving means a back press plus full teardown. Afterwards the session is gone, user_name
        // is set to a single space, and MainActivity has been started.
        bind.pause().stop().destroy();
        assertEquals(false, MKUserCenter.isLogin());
        assertEquals(" ", MKStorage.getStringValue("user_name", ""));
        // bind.get() still returns the last instance, whose queue of started activities holds the
        // MainActivity intent.
        assertEquals("com.lorbefen.mall.activity.MainActivity",
                shadowOf(bind.get()).getNextStartedActivity().getComponent().getClassName());
        // Leaving unbound posts no LoginEvent.
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void aCancelledWeChatSignInLeavesTheLoginScreenAsItWas() {
        MKStorage.setStringValue("access_token", "");
        // No sign-in code is set in this test, so the login screen must stay open and signed out,
        // with no event.
        LoginActivity login = weChatLogin();
        assertEquals(false, login.isFinishing());
        assertEquals(false, MKUserCenter.isLogin());
        assertTrue(loginEvents.isEmpty());
    }

    /** Opens the login screen, taps the WeChat entry and lets the WeChat answer reach the app. */
    private static LoginActivity weChatLogin() {
        // This loginContext extra is what the bind screen and the LoginEvent carry later.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().setClassName("com.jalmeza.mall", LoginActivity.class.getName())
                        .putExtra("loginContext", "/mine.html")).setup().get();
        View weixin = login.findViewById(R.id.weixin_login);
        assertEquals(View.VISIBLE, weixin.getVisibility());
        weixin.performClick();
        // Robolectric only records the tap's start of WXEntryActivity; building that activity from
        // the recorded intent below is what delivers the answer.
        Intent answer = shadowOf(login).getNextStartedActivity();
        assertEquals("com.jalmeza.mall.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(com.jalmeza.mall.wxapi.WXEntryActivity.class, answer).setup();
        // Returned without waiting; each caller decides whether to wait for the screen to finish.
        return login;
    }
}
