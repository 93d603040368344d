/*
 * Parsed reply of getUserCodeList. getData overrides the base method with the nested Data type,
 * which holds total_count and one page of MKLotteryCode entries in crowd_funding_code_list.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

public class MKLotteryUserCodeListResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private int total_count;
		private List<MKLotteryCode> crowd_funding_code_list;

		public List<MKLotteryCode> getCrowd_funding_code_list() {
			return crowd_funding_code_list;
		}

		public void setCrowd_funding_code_list(List<MKLotteryCode> crowd_funding_code_list) {
			this.crowd_funding_code_list = crowd_funding_code_list;
		}

		public int getTotal_count() {
			return total_count;
		}

		public void setTotal_count(int total_count) {
			this.total_count = total_count;
		}
	}


}
