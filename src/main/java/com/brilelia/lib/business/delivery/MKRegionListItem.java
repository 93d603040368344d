/*
 * Model of one region returned in MKRegionListResponse; code and name can be read back, but id has
 * only a setter.
 */
package com.brilelia.lib.business.delivery;

/**
 * A region (province, city, area or street) with its code and name.
 */
public class MKRegionListItem {

	private long id;
	private String code;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
