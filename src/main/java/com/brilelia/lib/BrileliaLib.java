/*
 * Singleton whose init sets up storage, device info and API signing, then sends one asynchronous
 * session request; the listener writes the results into MKStorage.
 */
package com.brilelia.lib;

import android.content.Context;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.foundation.device.MKDevice;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.L;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Entry point of the SDK. init gives the static facades (MKStorage, MKDevice, ApiUtils) what they
 * need, then fetches the session in the background: on SUCCESS the reply's data.session_token is
 * stored under "session_token" and data.biz_info (as JSON) under "biz_info".
 */
public class BrileliaLib {

    private static final String TAG = "BrileliaLib";

    private static final BrileliaLib instance = new BrileliaLib();

    private BrileliaLib() {
    }

    public static BrileliaLib getInstance() {
        return instance;
    }

    /**
     * The facades must be initialized before fetchSession, since it reads the common params and
     * sign from ApiUtils and saves its reply through MKStorage.
     */
    public void init(Context context, String appKey, String appPwd, String serverVersion) {
        MKStorage.init(context);
        MKDevice.init(context);
        ApiUtils.init(appKey, appPwd, serverVersion);
        fetchSession();
    }

    public void turnDebug(boolean debug) {
        L.setDebug(debug);
    }

    /**
     * Nothing to release: the facades keep their application Context and the network threads are
     * daemons; a later init sets everything up again.
     */
    public void uninit() {
    }

    private void fetchSession() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The sign is computed over the common params before api_sign is added, so the sign does
        // not cover itself.
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetwork.getInstance().get(MKUrl.GET_SESSION_TOKEN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Any code other than SUCCESS, including a missing one that optString reads as an
                // empty string, is logged with the reply's msg, and nothing is stored.
                if (!MKResponseCode.SUCCESS.equals(jsonObject.optString("code"))) {
                    L.e(TAG, "session_token get failed: " + jsonObject.optString("msg"));
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    L.e(TAG, "session_token reply has no data");
                    return;
                }
                // Because of the null fallback, a missing session_token stores null rather than an
                // empty string.
                MKStorage.setStringValue("session_token", data.optString("session_token", null));
                JSONObject bizInfo = data.optJSONObject("biz_info");
                // biz_info is kept as its JSON text, or as null when it is absent or not an
                // object.
                MKStorage.setStringValue("biz_info", bizInfo == null ? null : bizInfo.toString());
            }

            @Override
            public void onError() {
                // A failed request only logs; values stored earlier are left as they were.
                L.e(TAG, "session_token get failed: no reply");
            }
        });
    }
}
