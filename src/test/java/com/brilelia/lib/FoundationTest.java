/*
 * Starts MallTestApplication, waits for its session, and checks what start-up left behind: every
 * annotated MKUrl field pointing at the test server, and the session token and BizInfo stored in
 * MKStorage. A second test sends a signed user-info request with a bad access token while an
 * activity is resumed. It then checks the reply code, the login screen that is started and the
 * logged-out state.
 */
package com.brilelia.lib;

import static com.lorbefen.mall.MallTestApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.StartActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import mallserver.MallServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The real BaseApplication started against the mall server stand-in, and the SDK core under it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class FoundationTest {

    private MallServer server;

    @Before
    public void waitForTheSession() {
        server = MallTestApplication.server();
        // Each test starts only after the application's session exists, since both tests rely on
        // it.
        MallTestApplication.session();
    }

    @Test
    public void startUpPointsEveryApiUrlAtTheSettingAndStoresTheSession() throws Exception {
        // Reflection finds every field carrying HttpUrl. get(null) works because the fields are
        // static, and the field name serves as the assertion message.
        for (Field field : MKUrl.class.getDeclaredFields()) {
            MKUrl.HttpUrl url = field.getAnnotation(MKUrl.HttpUrl.class);
            if (url != null) {
                assertEquals(field.getName(), server.baseUrl() + url.postFix(), field.get(null));
            }
        }
        // The empty default makes a missing token fail as length 0.
        assertEquals(32, MKStorage.getStringValue("session_token", "").length());
        BizInfo bizInfo = MKStorage.getBizInfo();
        assertEquals(1, bizInfo.getCrowd_funding_support());
        assertEquals(0, bizInfo.getNavigation_bar().getValid());
    }

    @Test
    public void invalidAccessTokenWhileAnActivityIsResumedOpensLogin() throws Exception {
        // setup() drives the activity to resumed, so it is the one the login screen is started
        // from.
        StartActivity resumed = Robolectric.buildActivity(StartActivity.class).setup().get();
        MKNetworkWrap.getInstance().saveAccessToken("not-a-token");
        final JSONObject[] reply = new JSONObject[1];
        HashMap<String, String> param = new HashMap<>(ApiUtils.getCommonParams());
        // The sign is computed over the finished copy of the common parameters and added last,
        // since adding it changes the map.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_USER_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                reply[0] = jsonObject;
            }

            @Override
            public void onError() {
            }
        });
        // The callback runs asynchronously; waitFor returns once it has stored the reply.
        waitFor(() -> reply[0] != null);
        assertEquals(MKResponseCode.ACCESS_TOKEN_INVALID, reply[0].optString("code"));
        Intent login = shadowOf(resumed).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the resumed activity's class name under loginContext.
        assertEquals(StartActivity.class.getName(), login.getStringExtra("loginContext"));
        assertFalse(MKUserCenter.isLogin());
        // a screen's other calls answered so start it again: single-task, Android keeps one login screen
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, resumed.getPackageManager().getActivityInfo(login.getComponent(), 0).launchMode);
    }
}
