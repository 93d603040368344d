/*
 * Single shared entry point between business calls and MKNetwork. A business call goes through
 * signed, which builds the request map, and reply, which turns the raw JSON into a typed response
 * and routes it. Every listener then passes through wrap, which checks for token errors before the
 * listener sees the reply. The object keeps no fields beyond its singleton, and the access token
 * is kept in MKStorage.
 */
package com.brilelia.lib.business.wrap;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.foundation.event.ErrorCodeEvent;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The network layer the business centers use. It hands each request to MKNetwork; when a reply's
 * code is ACCESS_TOKEN_MISS or ACCESS_TOKEN_INVALID it first posts an ErrorCodeEvent with the
 * parsed reply on the EventBus, then still hands the JSON to the caller's listener.
 */
public class MKNetworkWrap {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final MKNetworkWrap instance = new MKNetworkWrap();

    private MKNetworkWrap() {
    }

    public static MKNetworkWrap getInstance() {
        return instance;
    }

    /**
     * Raw call: params are sent exactly as given, without common params or a sign, and the
     * listener gets the JSON after the token check.
     */
    public void get(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().get(url, params, wrap(listener));
    }

    public void post(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().post(url, params, wrap(listener));
    }

    /**
     * A business call: the common params, then the call's fields, then api_sign. The reply, parsed
     * as type, goes to onSuccess when its code is SUCCESS and to onFail otherwise; a network error
     * goes to onError.
     */
    public void get(String url, HashMap<String, String> fields, Class<? extends MKBaseResponse> type,
                    MKBusinessListener listener) {
        get(url, signed(fields), reply(type, listener));
    }

    /** A business call sent as a POST; see get. */
    public void post(String url, HashMap<String, String> fields, Class<? extends MKBaseResponse> type,
                     MKBusinessListener listener) {
        // Same path as the business get, only sent through MKNetwork.post.
        post(url, signed(fields), reply(type, listener));
    }

    /**
     * Leaves the caller's fields map untouched and returns a new map.
     */
    private static HashMap<String, String> signed(HashMap<String, String> fields) {
        // Starts from a copy of the common params, so the caller's fields and the sign are put
        // into a new map.
        HashMap<String, String> param = new HashMap<String, String>(ApiUtils.getCommonParams());
        // Fields go in after the common params, so a field with the same key overrides the common
        // value.
        param.putAll(fields);
        // Signing comes last, so api_sign covers every common param and field; anything put into
        // param after this line would be missing from the signature.
        param.put("api_sign", ApiUtils.getApiSign(param));
        return param;
    }

    /**
     * Adapts raw JSON to the business listener; only the business get and post use it.
     */
    private static MKNetwork.NetworkListener reply(final Class<? extends MKBaseResponse> type,
                                                   final MKBusinessListener listener) {
        return new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Parsed into the caller's class even for failure codes, so onFail also receives a
                // typed response with its code.
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), type);
                // The constant comes first in equals, so a null code counts as a failure instead
                // of throwing.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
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
                // optString returns an empty string when code is missing, so a reply without a
                // code never matches the token checks.
                String code = jsonObject.optString("code");
                if (MKResponseCode.ACCESS_TOKEN_MISS.equals(code)
                        || MKResponseCode.ACCESS_TOKEN_INVALID.equals(code)) {
                    // Parsed only as the base class, since the event needs just the common reply
                    // fields; the typed parse for the caller happens separately in reply.
                    MKBaseResponse response =
                            MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                    // Posted before the listener is called; the reply still reaches the listener,
                    // which then sees the token code as a failure.
                    EventBus.getDefault().post(new ErrorCodeEvent(response));
                }
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onError() {
                // Network errors pass straight through, and no event is posted for them.
                listener.onError();
            }
        };
    }
}
