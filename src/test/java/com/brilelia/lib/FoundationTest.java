package com.brilelia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.home.MKHomeConfigCenter;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.event.ErrorCodeEvent;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.CompanyConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up steps of BaseApplication.onCreate (its url_setting, MKUrl.processUrl by reflection,
 * CompanyConfiguration, BrileliaLib.init) against the mall server stand-in. BaseApplication itself is
 * still out of the build (ActManager needs LoginActivity), so the test takes those steps in its order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {

    private MallServer server;
    private Application app;

    @Before
    public void startUp() throws Exception {
        server = MallServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("url_setting", Context.MODE_PRIVATE).edit()
                .putString("base_url", server.baseUrl()).putString("base_https_url", server.baseUrl()).commit();
        Method processUrl = MKUrl.class.getDeclaredMethod("processUrl", Context.class);
        processUrl.setAccessible(true);
        processUrl.invoke(null, app);
        CompanyConfiguration.getInstance().config(app);
        BrileliaLib.getInstance().init(app, app.getString(R.string.mk_app_key), app.getString(R.string.mk_app_pwd), "1.2.0");
        waitFor(() -> MKStorage.getBizInfo() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startUpPointsEveryApiUrlAtTheSettingAndStoresTheSession() throws Exception {
        for (Field field : MKUrl.class.getDeclaredFields()) {
            MKUrl.HttpUrl url = field.getAnnotation(MKUrl.HttpUrl.class);
            if (url != null) {
                assertEquals(field.getName(), server.baseUrl() + url.postFix(), field.get(null));
            }
        }
        assertEquals(32, MKStorage.getStringValue("session_token", "").length());
        BizInfo bizInfo = MKStorage.getBizInfo();
        assertEquals(1, bizInfo.getCrowd_funding_support());
        assertEquals(0, bizInfo.getNavigation_bar().getValid());
    }

    @Test
    public void homepageReplyReachesTheListenerOnTheMainLooper() {
        final JSONObject[] reply = new JSONObject[1];
        final Looper[] looper = new Looper[1];
        MKHomeConfigCenter.getHomepageData(new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                looper[0] = Looper.myLooper();
                reply[0] = jsonObject;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> reply[0] != null);
        assertSame(Looper.getMainLooper(), looper[0]);
        assertEquals(MKResponseCode.SUCCESS, reply[0].optString("code"));
        assertTrue(reply[0].optJSONObject("data").optJSONArray("component").length() > 0);
    }

    @Test
    public void invalidAccessTokenPostsErrorCodeEventAndStillAnswersTheCaller() {
        ErrorCatcher catcher = new ErrorCatcher();
        EventBus.getDefault().register(catcher);
        try {
            MKNetworkWrap.getInstance().saveAccessToken("not-a-token");
            final JSONObject[] reply = new JSONObject[1];
            HashMap<String, String> param = new HashMap<>(ApiUtils.getCommonParams());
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
            waitFor(() -> reply[0] != null);
            assertNotNull(catcher.event);
            assertEquals(MKResponseCode.ACCESS_TOKEN_INVALID, catcher.event.getResponse().getCode());
            assertEquals(MKResponseCode.ACCESS_TOKEN_INVALID, reply[0].optString("code"));
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void apiSignIgnoresParamOrderAndTheServerRefusesAWrongOne() {
        LinkedHashMap<String, String> forward = new LinkedHashMap<>();
        forward.put("a", "1");
        forward.put("m", "x y");
        forward.put("z", "");
        LinkedHashMap<String, String> backward = new LinkedHashMap<>();
        backward.put("z", "");
        backward.put("m", "x y");
        backward.put("a", "1");
        assertEquals(ApiUtils.getApiSign(forward), ApiUtils.getApiSign(backward));

        HashMap<String, String> param = new HashMap<>(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        param.put("version", "9.9.9");
        final JSONObject[] reply = new JSONObject[1];
        MKNetwork.getInstance().get(MKUrl.HOME_PAGE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                reply[0] = jsonObject;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> reply[0] != null);
        assertEquals("20003", reply[0].optString("code"));
    }

    /** EventBus 2.4 calls only public methods of public classes. */
    public static class ErrorCatcher {
        ErrorCodeEvent event;

        public void onEventMainThread(ErrorCodeEvent event) {
            this.event = event;
        }
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
