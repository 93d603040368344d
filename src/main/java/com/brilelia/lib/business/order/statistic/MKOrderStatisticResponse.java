/*
 * Parsed reply whose data field is an MKOrderStatistic with no wrapper; getData returns it with
 * the narrowed type.
 */
package com.brilelia.lib.business.order.statistic;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of the order statistic call: data holds the order counts per status.
 */
public class MKOrderStatisticResponse extends MKBaseResponse {

	private MKOrderStatistic data;

	@Override
	public MKOrderStatistic getData() {
		return data;
	}
}
