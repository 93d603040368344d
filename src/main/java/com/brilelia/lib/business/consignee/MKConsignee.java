/*
 * Serializable address model that MKConsigneeCenter reads through its getters to fill request
 * parameters, and that arrives inside MKConsigneeListResponse. Every field has a getter, and every
 * field except is_default also has a setter.
 */
package com.brilelia.lib.business.consignee;

import java.io.Serializable;

/**
 * A delivery address of the user. Regions come as names (province, city, area, town) and, for
 * addresses entered with the region wheels, as codes; map-picked addresses carry latitude and
 * longitude. is_selected is local state only (the address currently chosen by a caller).
 */
public class MKConsignee implements Serializable {

	/**
	 * The uid names the address in update, delete and set-default calls; byCodes and byLL leave it
	 * out, so updates add it on their own.
	 */
	private String consignee_uid;
	private String consignee;
	private String mobile;
	/**
	 * country_code and the other region codes are sent only by byCodes, while the region names go
	 * only through byLL.
	 */
	private String country_code;
	private String province;
	private String province_code;
	private String city;
	private String city_code;
	private String area;
	private String area_code;
	private String town;
	private String town_code;
	private String address;
	/**
	 * Primitive doubles stay 0.0 when never set, and byLL then sends "0.0".
	 */
	private double latitude;
	private double longitude;
	/**
	 * Has a getter only; changing the default address goes through setDefaultConsignee.
	 */
	private boolean is_default;
	/**
	 * MKConsigneeCenter never puts this flag into a request parameter map.
	 */
	private boolean is_selected;

	public String getConsignee_uid() {
		return consignee_uid;
	}

	public void setConsignee_uid(String consignee_uid) {
		this.consignee_uid = consignee_uid;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getTown_code() {
		return town_code;
	}

	public void setTown_code(String town_code) {
		this.town_code = town_code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean getIs_default() {
		return is_default;
	}

	public boolean isIs_selected() {
		return is_selected;
	}

	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}
}
