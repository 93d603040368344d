/*
 * Typed reply of regionList; the covariant getData returns the nested Data, whose region_list
 * holds MKRegionListItem entries.
 */
package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the sub-region list; region_list may be null or empty when a region has no children.
 */
public class MKRegionListResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		private MKRegionListItem[] region_list;

		public MKRegionListItem[] getRegion_list() {
			return region_list;
		}
	}
}
