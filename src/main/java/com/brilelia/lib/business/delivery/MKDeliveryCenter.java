/*
 * Both calls build a one-entry parameter map and send it as a GET through MKNetworkWrap, naming
 * the response class the reply is read into.
 */
package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;

import java.util.HashMap;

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
		// A code taken from MKRegionListItem.getCode in an earlier reply can be passed to go one
		// level deeper, starting from CN.
		param.put("code", code);
		MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_LIST, param, MKRegionListResponse.class, listener);
	}

	/**
	 * The delivery records (carrier, tracking) of the order, as MKDeliveryInfoResponse.
	 */
	public static void getDeliveryInfo(String order_uid, final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// order_uid is sent as given, so a null value is put into the map as null.
		param.put("order_uid", order_uid);
		MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_GET, param, MKDeliveryInfoResponse.class, listener);
	}
}
