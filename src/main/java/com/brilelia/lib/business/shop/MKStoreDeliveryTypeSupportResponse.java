/*
 * Parsed reply of the delivery type support call; getData narrows the base data to Data, which
 * holds two read-only flags for the seller's store options.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of a seller's delivery type support: whether its stores deliver (门店配送) and whether
 * they offer pick-up (到店自提). Both are JSON booleans.
 */
public class MKStoreDeliveryTypeSupportResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Both flags keep the Java default false when the reply does not set them.
		 */
		private boolean support_delivery;
		private boolean support_pick_up;

		public boolean isSupport_delivery() {
			return support_delivery;
		}

		public boolean isSupport_pick_up() {
			return support_pick_up;
		}
	}
}
