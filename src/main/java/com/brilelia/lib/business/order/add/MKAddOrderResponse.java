/*
 * Narrows the base response's data to Data, which holds the new order's uid, status and type, all
 * read-only after parsing.
 */
package com.brilelia.lib.business.order.add;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of an order creation (single or multi-shop): the new order's uid, its status ("30" when
 * nothing is left to pay) and its type.
 */
public class MKAddOrderResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private String order_uid;
		/**
		 * A string here, so compare it with "30" by equals, not as an int.
		 */
		private String order_status;
		private int order_type;

		public String getOrder_uid() {
			return order_uid;
		}

		public String getOrder_status() {
			return order_status;
		}

		public int getOrder_type() {
			return order_type;
		}
	}
}
