/*
 * Parsed reply shared by getLotteryHistory and getPastLotteryIssueWinnerList. getData returns the
 * covariant nested Data, which holds total_count and one page of MKLotteryResult entries in
 * crowd_funding_result_list.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

public class MKLotteryHistoryResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private int total_count;
		private List<MKLotteryResult> crowd_funding_result_list;

		public List<MKLotteryResult> getCrowd_funding_result_list() {
			return crowd_funding_result_list;
		}

		public void setCrowd_funding_result_list(List<MKLotteryResult> crowd_funding_result_list) {
			this.crowd_funding_result_list = crowd_funding_result_list;
		}

		public int getTotal_count() {
			return total_count;
		}

		public void setTotal_count(int total_count) {
			this.total_count = total_count;
		}
	}


}
