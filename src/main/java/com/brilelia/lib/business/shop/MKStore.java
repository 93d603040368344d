/*
 * Plain holder of one store's fields, filled by field name from the store list and store detail
 * replies. It has no setters, so an instance is read-only after parsing. Only the annotation
 * nested at the end carries the delivery type codes.
 */
package com.brilelia.lib.business.shop;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A store (网点) of a seller: a pick-up point or a store that delivers. Serializable, because it is
 * returned as an activity result extra and kept in the settlement.
 */
public class MKStore implements Serializable {
	/**
	 * store_uid identifies the store; the other fields are display text, used as sent.
	 */
	private String store_uid;
	private String store_name;
	private String phone;
	private String address;
	private String image_url;
	private String service_desc;
	/**
	 * service_time and service_desc are free text; nothing here parses them.
	 */
	private String service_time;

	public String getStore_uid() {
		return store_uid;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getService_desc() {
		return service_desc;
	}

	public String getService_time() {
		return service_time;
	}

	/**
	 * Delivery type of an order of a shop: 1 快递 (express), 2 到店自提 (pick-up at a store),
	 * 3 门店配送 (delivery by a store). Source-only marker, nothing checks the value.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface StoreDeliveryType {}
}
