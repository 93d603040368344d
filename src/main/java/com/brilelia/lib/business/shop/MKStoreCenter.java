/*
 * Stateless static wrappers that turn store queries into GET requests. Each method only puts its
 * own fields into a new map. MKNetworkWrap.get then merges those fields over the common params,
 * signs the map and parses the reply into the response class named in the call. Passing the wrong
 * class there would give getData the wrong type.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;

import java.util.HashMap;

/**
 * Static entry points for the store (网点) APIs. Each call builds the common parameters, adds its
 * own and signs the map last; SUCCESS goes to onSuccess, any other code to onFail, a failed
 * request to onError.
 */
public class MKStoreCenter {

	/**
	 * Pages through the stores of a seller. filter_support_pick_up 1 keeps only the stores that
	 * offer pick-up, 0 lists them all.
	 */
	public static void getStoreSellerList(long offset, int count, long seller_id, int filter_support_pick_up,
										  final MKBusinessListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every value is sent as a string. offset and count page the list; for example, offset 20
		// with count 10 asks for the third page of ten.
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("seller_id", String.valueOf(seller_id));
		// Sent as the raw int, so pass exactly 1 or 0.
		params.put("filter_support_pick_up", String.valueOf(filter_support_pick_up));
		MKNetworkWrap.getInstance().get(MKUrl.STORE_GET_SELLER_LIST, params, MKStoreSellerListResponse.class, listener);
	}

	/**
	 * Finds the store of a seller that serves the given place (a consignee's coordinates).
	 */
	public static void getStoreSellerDetailByLL(double longitude, double latitude, long seller_id,
												final MKBusinessListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// String.valueOf on a double gives "116.4" for 116.4, but switches to exponent form such
		// as "1.0E-5" for very small or very large values.
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("seller_id", String.valueOf(seller_id));
		MKNetworkWrap.getInstance().get(MKUrl.STORE_GET_STORE_DETAIL_BY_LL, params, MKStoreDetailResponse.class, listener);
	}

	/**
	 * Asks which store delivery types (store delivery, pick-up) a seller supports.
	 */
	public static void getStoreDeliveryTypeSupport(long seller_id, final MKBusinessListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("seller_id", String.valueOf(seller_id));
		// The class argument decides how the reply is parsed; here it is
		// MKStoreDeliveryTypeSupportResponse with its two flags.
		MKNetworkWrap.getInstance().get(MKUrl.STORE_GET_STORE_DELIVERY_TYPE_SUPPORT, params, MKStoreDeliveryTypeSupportResponse.class, listener);
	}
}
