/*
 * Narrows the base response's data to Data, whose single field is the detailed MKOrder;
 * getData().getOrder() needs both levels to be non-null.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the order detail call: data.order.
 */
public class MKOrderResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKOrder order;

		public MKOrder getOrder() {
			return order;
		}
	}
}
