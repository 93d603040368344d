/*
 * Parsed reply of a seller's store list; getData narrows the base data to Data. store_list holds
 * one page, and total_count shows whether more remain; for example, 10 loaded of 25.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

/**
 * Reply of the store list of a seller. total_count is the total over all pages.
 */
public class MKStoreSellerListResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MKStore> store_list;
		private long total_count;

		public List<MKStore> getStore_list() {
			return store_list;
		}

		public long getTotal_count() {
			return total_count;
		}
	}
}
