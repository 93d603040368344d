/*
 * Parsed reply of getLotteryCommentList. getData overrides the base method with the covariant
 * nested Data type, which holds total_count and one page of MKLotteryComment entries.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

public class MKLotteryCommentListResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private int total_count;
		private List<MKLotteryComment> crowd_funding_comment_list;

		public List<MKLotteryComment> getCrowd_funding_comment_list() {
			return crowd_funding_comment_list;
		}

		public void setCrowd_funding_comment_list(List<MKLotteryComment> crowd_funding_comment_list) {
			this.crowd_funding_comment_list = crowd_funding_comment_list;
		}

		public int getTotal_count() {
			return total_count;
		}

		public void setTotal_count(int total_count) {
			this.total_count = total_count;
		}
	}
}
