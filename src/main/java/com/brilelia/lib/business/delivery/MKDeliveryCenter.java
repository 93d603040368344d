package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Delivery requests: the sub-regions of a region (for the address wheels) and the delivery
 * (shipping) records of an order.
 */
public class MKDeliveryCenter {

	/**
	 * The direct sub-regions of the region code ("CN" gives the provinces), as MKRegionListResponse.
	 */
	public static void regionList(String code, final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		param.put("code", code);
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_LIST, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKRegionListResponse response = MKRegionListResponse.parseModel(jsonObject.toString(), MKRegionListResponse.class);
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

	/**
	 * The delivery records (carrier, tracking) of the order, as MKDeliveryInfoResponse.
	 */
	public static void getDeliveryInfo(String order_uid, final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		param.put("order_uid", order_uid);
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_GET, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKDeliveryInfoResponse response = MKDeliveryInfoResponse.parseModel(jsonObject.toString(), MKDeliveryInfoResponse.class);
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
