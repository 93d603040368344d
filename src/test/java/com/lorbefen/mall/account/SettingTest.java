/*
 * Checks that logging out from the settings screen ends the session both on the device and on the
 * server. The account logs in and gains a cart count and a push alias, so the logout has something
 * to clear. The logout is confirmed in its dialog. The test then checks the stored user fields,
 * the cart count, the alias, and the start of MainActivity. Last, it replays the old token against
 * the server and expects it to be refused.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.utils.DataUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class SettingTest {

    @Test
    public void confirmedLogoutEndsTheSessionHereAndOnTheServerAndOpensTheMainShell() {
        MallTestApplication.logIn(AccountTests.MOBILE);
        // Kept so that it can be tried against the server after the logout.
        String oldToken = MKUserCenter.getAccessToken();
        DataUtil.setCartNum(MallTestApplication.getInstance(), 3);
        // Set beforehand so that its being cleared to "" below proves the logout did it.
        JPushUtil.setAlias(MallTestApplication.getInstance(), "10001"); // as the mine tab does for the user
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // method_two is the dialog's confirming button; the logout runs only after it.
        confirm.findViewById(R.id.method_two).performClick();

        assertFalse(MKUserCenter.isLogin());
        // The logout writes a single space, not an empty string, to both user_name and selfCode.
        assertEquals(" ", MKStorage.getStringValue("user_name", ""));
        assertEquals(" ", MKStorage.getStringValue("selfCode", ""));
        assertEquals(0, DataUtil.getCartNum(setting));
        assertEquals("", JPushInterface.getAlias());
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // The old token no longer opens the account on the server.
        final String[] code = {null};
        // Each try restores the old token only for the getUserInfo call and empties it again at
        // once, so the app stays logged out between tries; the loop ends on the first non-success
        // answer, which must be ACCESS_TOKEN_INVALID.
        waitFor(() -> {
            MKStorage.setStringValue("access_token", oldToken);
            MKBaseResponse answer = MallTestApplication.reply(MKUserCenter::getUserInfo);
            MKStorage.setStringValue("access_token", "");
            code[0] = answer.getCode();
            return !MKResponseCode.SUCCESS.equals(code[0]);
        });
        assertEquals(MKResponseCode.ACCESS_TOKEN_INVALID, code[0]);
    }
}
