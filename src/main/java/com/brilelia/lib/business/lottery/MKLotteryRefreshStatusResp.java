/*
 * Parsed reply of refreshLotteryStatus. getData exposes the nested Data with remain_count and
 * total_count as plain ints, which read 0 whenever nothing sets them.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKLotteryRefreshStatusResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private int remain_count;
		private int total_count;

		public int getRemain_count() {
			return remain_count;
		}

		public void setRemain_count(int remain_count) {
			this.remain_count = remain_count;
		}

		public int getTotal_count() {
			return total_count;
		}

		public void setTotal_count(int total_count) {
			this.total_count = total_count;
		}
	}
}
