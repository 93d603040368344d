/*
 * Holds the parsed refund reason reply; getData narrows the base data to Data, whose reason_list
 * is a plain string array kept as parsed.
 */
package com.brilelia.lib.business.order.refund;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the refund reason list: the reasons a buyer can give for a refund of the asked type.
 */
public class MKRefundReasonListResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private String[] reason_list;

		public String[] getReason_list() {
			return reason_list;
		}
	}
}
