/*
 * Each method turns its arguments into a String parameter map and hands it to the MKNetworkWrap
 * singleton, together with an MKUrl endpoint, the response class the reply is read into and the
 * caller's listener. The list is fetched with GET and every change is sent by POST. Adds use
 * MKAddConsigneeResponse to get the new uid back; updates, deletes and the default switch need
 * only code and msg, so they use MKBaseResponse. byCodes and byLL build the two address shapes
 * that adds and updates share.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Requests on the user's delivery addresses (consignees): list, add and update (with region codes
 * or, for map-picked addresses, with region names and coordinates), delete and set default.
 */
public class MKConsigneeCenter {

	/**
	 * All addresses of the user (MKConsigneeListResponse).
	 */
	public static void getConsigneeList(final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		MKNetworkWrap.getInstance().get(MKUrl.GET_CONSIGNEE_LIST, param, MKConsigneeListResponse.class, listener);
	}

	/**
	 * Adds an address given by region codes; the reply (MKAddConsigneeResponse) carries its uid.
	 */
	public static void addConsignee(MKConsignee consignee, final MKBusinessListener listener) {
		HashMap<String, String> param = byCodes(consignee);
		MKNetworkWrap.getInstance().post(MKUrl.ADD_CONSIGNEE, param, MKAddConsigneeResponse.class, listener);
	}

	/**
	 * Updates the address consignee_uid with the given region codes and details.
	 */
	public static void updateConsignee(MKConsignee consignee, final MKBusinessListener listener) {
		HashMap<String, String> param = byCodes(consignee);
		// byCodes leaves out the uid, so an update puts it in after the shared fields.
		param.put("consignee_uid", consignee.getConsignee_uid());
		MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CONSIGNEE, param, MKBaseResponse.class, listener);
	}

	/**
	 * Adds a map-picked address: region names plus latitude and longitude, no region codes. The
	 * reply (MKAddConsigneeResponse) carries its uid.
	 */
	public static void addConsigneeWithLL(MKConsignee consignee, final MKBusinessListener listener) {
		HashMap<String, String> param = byLL(consignee);
		MKNetworkWrap.getInstance().post(MKUrl.ADD_CONSIGNEE_WITH_LL, param, MKAddConsigneeResponse.class, listener);
	}

	/**
	 * Updates the address consignee_uid with region names and coordinates.
	 */
	public static void updateConsigneeByLL(MKConsignee consignee, final MKBusinessListener listener) {
		HashMap<String, String> param = byLL(consignee);
		// byLL also leaves out the uid, so it is added here in the same way.
		param.put("consignee_uid", consignee.getConsignee_uid());
		MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CONSIGNEE_BY_LL, param, MKBaseResponse.class, listener);
	}

	/**
	 * Deletes the addresses whose uids are given, sent as a JSON array in consignee_uid_list.
	 */
	public static void deleteConsignee(String[] consignee_uids, final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The uids go as one JSON array string, so {"a","b"} becomes ["a","b"]; an empty array
		// sends [] and a null array throws before any request is sent.
		JSONArray jsonArray = new JSONArray();
		for (String uid : consignee_uids) {
			jsonArray.put(uid);
		}
		param.put("consignee_uid_list", jsonArray.toString());
		MKNetworkWrap.getInstance().post(MKUrl.DELETE_CONSIGNEE, param, MKBaseResponse.class, listener);
	}

	/**
	 * Makes the address consignee_uid the user's default one.
	 */
	public static void setDefaultConsignee(String consignee_uid, final MKBusinessListener listener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("consignee_uid", consignee_uid);
		// A single uid goes as a plain string, unlike the JSON array that deleteConsignee sends.
		MKNetworkWrap.getInstance().post(MKUrl.DEFAULT_CONSIGNEE, param, MKBaseResponse.class, listener);
	}

	/** The fields of an address given by region codes. */
	private static HashMap<String, String> byCodes(MKConsignee consignee) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Getter values go in as they are, so an unset field is put into the map as null.
		param.put("consignee", consignee.getConsignee());
		param.put("country_code", consignee.getCountry_code());
		param.put("province_code", consignee.getProvince_code());
		param.put("city_code", consignee.getCity_code());
		param.put("area_code", consignee.getArea_code());
		param.put("town_code", consignee.getTown_code());
		param.put("address", consignee.getAddress());
		param.put("mobile", consignee.getMobile());
		return param;
	}

	/** The fields of an address given by region names and coordinates. */
	private static HashMap<String, String> byLL(MKConsignee consignee) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("consignee", consignee.getConsignee());
		param.put("province", consignee.getProvince());
		param.put("city", consignee.getCity());
		param.put("area", consignee.getArea());
		param.put("town", consignee.getTown());
		// Coordinates become decimal strings through String.valueOf, so 31.23 gives "31.23".
		param.put("latitude", String.valueOf(consignee.getLatitude()));
		param.put("longitude", String.valueOf(consignee.getLongitude()));
		param.put("address", consignee.getAddress());
		param.put("mobile", consignee.getMobile());
		return param;
	}
}
