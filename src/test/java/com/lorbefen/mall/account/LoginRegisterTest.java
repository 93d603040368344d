/*
 * Covers sign-in, registration, password reset and password change, both through the login,
 * register and forget-password screens and through direct user-center calls. Between setup and
 * teardown the test instance listens on the app EventBus and collects the context string of each
 * LoginEvent. Each test can then assert which screen asked for sign-in, or that no event fired. UI
 * steps end when the screen finishes itself; direct calls pass a one-element boolean flag to the
 * listener and wait for it. clearToken drops the session between steps, so a later login proves
 * which password the server stored.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ForgetPasswordActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.RegisterActivity;
import com.lorbefen.mall.event.LoginEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class LoginRegisterTest {

    /**
     * Never cleared; each test starts with an empty list because JUnit 4 creates a new instance
     * per test method.
     */
    private final List<String> loginEvents = new ArrayList<>();

    /**
     * The bus registered in listen() delivers LoginEvent here. loginCotext carries the
     * loginContext extra the asking screen was opened with.
     */
    public void onEventMainThread(LoginEvent event) {
        loginEvents.add(event.loginCotext);
    }

    @Before
    public void listen() {
        // Registered before each test and unregistered after it, so events from one test's screens
        // do not reach an old instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void phoneAndPasswordSignInStoresTheAccountAndResumesTheAskingScreen() {
        // This loginContext extra should come back as the payload of the LoginEvent checked at the
        // end.
        Intent intent = new Intent().putExtra("loginContext", "/mine.html");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                intent.setClassName("com.jalmeza.mall", LoginActivity.class.getName())).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(AccountTests.MOBILE);
        // With only the phone typed, the button has no click listener yet. The click below submits
        // only because setting the password text attaches one.
        assertFalse(login.findViewById(R.id.login).hasOnClickListeners());
        ((EditText) login.findViewById(R.id.password)).setText(AccountTests.PASSWORD);
        login.findViewById(R.id.login).performClick();

        waitFor(login::isFinishing);
        assertTrue(MKUserCenter.isLogin());
        assertEquals("商城用户", MKStorage.getStringValue("user_name", ""));
        assertEquals("MALL10001", MKStorage.getStringValue("selfCode", ""));
        assertEquals(List.of("/mine.html"), loginEvents);
    }

    @Test
    public void aWrongPasswordOrAnAccountOfNeitherFormStaysOnTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("12345");
        ((EditText) login.findViewById(R.id.password)).setText("whatever");
        login.findViewById(R.id.login).performClick();
        // A five-digit account matches neither the phone form nor the email form, so the toast is
        // checked at once without waiting on the server.
        assertEquals("请正确输入用户账号", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.phone)).setText("user@mall.example");
        login.findViewById(R.id.login).performClick();
        // The email form passes the local check, so the rejection comes from the server
        // asynchronously and must be awaited.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(MKUserCenter.isLogin());
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void registeringWithTheTextedCodeSignsTheNewAccountIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().setClassName("com.jalmeza.mall", RegisterActivity.class.getName())
                        .putExtra("loginContext", "detail-collect")).setup().get();
        EditText phone = (EditText) register.findViewById(R.id.phone);
        phone.setText("13900139001");
        // The send tap runs inside smsCode, and the code it returns is typed into sms_text below.
        String code = AccountTests.smsCode("13900139001", () -> register.findViewById(R.id.send_msg).performClick());
        ((EditText) register.findViewById(R.id.password)).setText("abc123");
        // As on the login screen, the submit button has no listener yet at this point, while the
        // code field is still empty.
        assertFalse(register.findViewById(R.id.regist).hasOnClickListeners());
        ((EditText) register.findViewById(R.id.sms_text)).setText(code);
        register.findViewById(R.id.regist).performClick();

        waitFor(register::isFinishing);
        assertTrue(MKUserCenter.isLogin());
        assertEquals("13900139001", MKStorage.getStringValue("user_name", ""));
        assertEquals(List.of("detail-collect"), loginEvents);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCodeAndTheNewOneSignsIn() {
        final boolean[] registered = {false};
        // The flag array passed to sendMsg is never checked; only the returned code is used.
        String code = AccountTests.smsCode("13900139002",
                () -> MKUserCenter.sendMsg("13900139002", "1", MallTestApplication.listener(new boolean[1])));
        MKUserCenter.register("13900139002", "old-pass", code, "", MallTestApplication.listener(registered));
        waitFor(() -> registered[0]);
        // Signs out so the reset screen runs for a user who is not signed in.
        MKUserCenter.clearToken();

        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.phone)).setText("13900139002");
        String resetCode = AccountTests.smsCode("13900139002", () -> reset.findViewById(R.id.send_msg).performClick());
        ((EditText) reset.findViewById(R.id.sms_text)).setText(resetCode);
        ((EditText) reset.findViewById(R.id.new_password)).setText("new-pass");
        reset.findViewById(R.id.commit).performClick();
        waitFor(reset::isFinishing);
        // A successful reset also signs the user in, so the screen finishes with a session.
        assertTrue(MKUserCenter.isLogin());

        MKUserCenter.clearToken();
        final boolean[] loggedIn = {false};
        // Logging in with new-pass after dropping the session proves the server stored the reset
        // password.
        MKUserCenter.login("13900139002", "new-pass", 1, MallTestApplication.listener(loggedIn));
        waitFor(() -> loggedIn[0]);
    }

    @Test
    public void aSignedInUserChangesThePasswordGivenTheOldOneAndTheNewOneSignsIn() {
        AccountTests.registerNew("13900139003");
        final boolean[] changed = {false};
        // Argument order is phone, new password, then AccountTests.PASSWORD as the old one.
        MKUserCenter.modifyPassword("13900139003", "new-pass", AccountTests.PASSWORD, MallTestApplication.listener(changed));
        waitFor(() -> changed[0]);

        MKUserCenter.clearToken();
        final boolean[] loggedIn = {false};
        MKUserCenter.login("13900139003", "new-pass", 1, MallTestApplication.listener(loggedIn));
        waitFor(() -> loggedIn[0]);
    }
}
