/*
 * Holds the parsed reply of the order list calls; getData narrows the base reply's data to the
 * nested Data, which carries one page of orders as an array and the list's total count.
 */
package com.brilelia.lib.business.order.list;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.order.get.MKOrder;

/**
 * Reply of the order list calls: one page of orders and the total count of the list.
 */
public class MKOrderListResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKOrder[] order_list;
		private int total_count;

		public MKOrder[] getOrder_list() {
			return order_list;
		}

		public int getTotal_count() {
			return total_count;
		}
	}
}
