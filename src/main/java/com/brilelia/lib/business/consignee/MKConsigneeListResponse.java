/*
 * Typed reply of getConsigneeList; the covariant getData returns the nested Data, whose
 * consignee_list holds the MKConsignee entries.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the consignee list: all delivery addresses of the user.
 */
public class MKConsigneeListResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKConsignee[] consignee_list;

		public MKConsignee[] getConsignee_list() {
			return consignee_list;
		}
	}
}
