/*
 * Typed reply of getDeliveryInfo; its Data reuses the Delivery_info type nested in MKOrder, so
 * shipment entries here and in an order share one shape.
 */
package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.order.get.MKOrder;

/**
 * Reply of the order delivery query: one entry per shipment of the order.
 */
public class MKDeliveryInfoResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKOrder.Delivery_info[] delivery_info_list;

		public MKOrder.Delivery_info[] getDelivery_info_list() {
			return delivery_info_list;
		}
	}
}
