package com.brilelia.lib.business.wrap;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.foundation.event.ErrorCodeEvent;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The network layer the business centers use. It hands each request to MKNetwork; when a reply's
 * code is ACCESS_TOKEN_MISS or ACCESS_TOKEN_INVALID it first posts an ErrorCodeEvent with the
 * parsed reply on the EventBus, then still hands the JSON to the caller's listener.
 */
public class MKNetworkWrap {

    private static final MKNetworkWrap instance = new MKNetworkWrap();

    private MKNetworkWrap() {
    }

    public static MKNetworkWrap getInstance() {
        return instance;
    }

    public void get(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().get(url, params, wrap(listener));
    }

    public void post(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().post(url, params, wrap(listener));
    }

    /**
     * Stores the access token that common params send; null clears it to "".
     */
    public void saveAccessToken(String accessToken) {
        MKStorage.setStringValue("access_token", accessToken == null ? "" : accessToken);
    }

    private MKNetwork.NetworkListener wrap(final MKNetwork.NetworkListener listener) {
        return new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if (MKResponseCode.ACCESS_TOKEN_MISS.equals(code)
                        || MKResponseCode.ACCESS_TOKEN_INVALID.equals(code)) {
                    MKBaseResponse response =
                            MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                    EventBus.getDefault().post(new ErrorCodeEvent(response));
                }
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
    }
}
