/*
 * Typed reply of addConsignee and addConsigneeWithLL; the covariant getData returns the nested
 * Data, which carries the new address's uid.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of adding a consignee: data.consignee_uid is the uid of the new address.
 */
public class MKAddConsigneeResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private String consignee_uid;

		public String getConsignee_uid() {
			return consignee_uid;
		}
	}
}
