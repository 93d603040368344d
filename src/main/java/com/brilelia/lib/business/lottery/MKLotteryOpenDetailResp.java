/*
 * Parsed reply of getLotteryOpenDetail. getData returns the nested Data, whose single
 * compute_detail field carries the MKLotteryOpenDetail.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKLotteryOpenDetailResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private MKLotteryOpenDetail compute_detail;

		public MKLotteryOpenDetail getCompute_detail() {
			return compute_detail;
		}

		public void setCompute_detail(MKLotteryOpenDetail compute_detail) {
			this.compute_detail = compute_detail;
		}
	}


}
