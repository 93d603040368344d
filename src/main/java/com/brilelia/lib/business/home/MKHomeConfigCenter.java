/*
 * Builds signed home-screen requests and sends each as a GET through the shared MKNetworkWrap
 * instance. getHomepageData hands the raw JSON reply straight to the caller's network listener.
 * getHomeTabConfig parses the reply into MKHomeTabConfigResponse and uses its code to choose
 * onSuccess or onFail. A transport failure reaches the caller as onError.
 */
package com.brilelia.lib.business.home;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MKHomeConfigCenter {

    public static void getHomepageData(MKNetwork.NetworkListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // The signature is computed from the map as it stands, so it must be the last entry added;
        // here it covers only the common parameters.
        param.put("api_sign", ApiUtils.getApiSign(param));

        // No parsing happens on this path, so the caller's listener must read the homepage JSON
        // itself.
        MKNetworkWrap.getInstance().get(MKUrl.HOME_PAGE, param, listener);
    }

    public static void getHomeTabConfig(final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.HOME_TAB_CONFIG, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKHomeTabConfigResponse response =
                        MKHomeTabConfigResponse.parseModel(jsonObject.toString(), MKHomeTabConfigResponse.class);
                // Any code other than SUCCESS, including a missing one, goes to onFail together
                // with the parsed response so the caller can still read it.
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
        });
    }

}
