/*
 * Parsed reply of the store lookup; getData narrows the base data to Data, whose single store
 * field the caller must null-check.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the store lookup by coordinates; store is null when no store of the seller serves
 * the place.
 */
public class MKStoreDetailResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKStore store;

		public MKStore getStore() {
			return store;
		}
	}
}
