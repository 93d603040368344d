/*
 * Application entry run once per process: onCreate records the singleton, resolves server URLs
 * through a non-public library method, subscribes to the event bus, then initialises crash
 * capture, configuration, push, sharing, analytics, WeChat and customer-service SDKs. While
 * subscribed, it turns access-token-missing or access-token-invalid error events into a login
 * prompt through ActManager. onTerminate releases the library and unsubscribes.
 */
package com.lorbefen.mall.application;

import android.app.Application;
import android.content.Context;

import cn.udesk.UdeskSDKManager;

import com.brilelia.lib.BrileliaLib;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.event.ErrorCodeEvent;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.event.NotifyLoginEvent;
import com.brilelia.lib.share.PlatformConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.lorbefen.mall.ActManager;
import com.lorbefen.mall.R;
import com.lorbefen.mall.jpush.PushService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    public static final String mMode = "00";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initUrl();

        // Registered before init, so ErrorCodeEvent posts made while the SDKs start already reach
        // onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        init();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Calls the static, non-public MKUrl.processUrl(Context) by reflection; the null receiver is
     * valid only because the method is static. The three checked failures are only printed, so
     * start-up carries on.
     */
    private void initUrl() {
        try {
            Method method = MKUrl.class.getDeclaredMethod("processUrl", Context.class);
            method.setAccessible(true);
            method.invoke(null, this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * CrashHandler goes first so crashes in the later set-up are logged;
     * CompanyConfiguration.config throws IllegalArgumentException on a missing resource, which
     * stops start-up before push and the SDKs initialise.
     */
    private void init() {

        CrashHandler.getInstance().caught(this);

        AppContext.init(this);

        CompanyConfiguration.getInstance().config(this);

        PushService.init(this);

        PlatformConfig
                .getInstance()
                .config(new PlatformConfig.WeChatConfig(getString(R.string.wx_app_id)),
                        new PlatformConfig.SinaConfig(getString(R.string.wb_app_id)));

        BrileliaLib.getInstance().init(this, getString(R.string.mk_app_key),
                getString(R.string.mk_app_pwd), "1.2.0");
        BrileliaLib.getInstance().turnDebug(false);

        TalkingDataAppCpa.init(this, getString(R.string.td_app_id), getString(R.string.scheme));

        WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id))
                .registerApp(getString(R.string.wx_app_id));

        UdeskSDKManager.getInstance().initApiKey(BaseApplication.this, getString(R.string.udesk_sub_domain), getString(R.string.udesk_sub_secret_key));
    }

    /**
     * Called by EventBus on the main thread for each ErrorCodeEvent; only the two access-token
     * codes lead to a login prompt, every other code is ignored here.
     */
    public void onEventMainThread(ErrorCodeEvent event) {
        String code = event.getResponse().getCode();
        if (MKResponseCode.ACCESS_TOKEN_MISS.equals(code)
                || MKResponseCode.ACCESS_TOKEN_INVALID.equals(code)) {
            ActManager.getInstance().onEventMainThread(new NotifyLoginEvent());
        }
    }

    /**
     * Android calls onTerminate only in emulated processes, so on real devices this release cannot
     * be relied on.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        BrileliaLib.getInstance().uninit();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
