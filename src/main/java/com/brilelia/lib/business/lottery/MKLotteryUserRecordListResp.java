/*
 * Parsed reply of getLotteryUserRecordList. getData returns the nested Data with total_count and a
 * page of MKLotteryUserRecord, the same record type that MKLottery and MKLotteryOpenDetail keep in
 * their own lists.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

public class MKLotteryUserRecordListResp extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data{
		private int total_count;
		private List<MKLotteryUserRecord> user_record_list;

		public List<MKLotteryUserRecord> getUser_record_list() {
			return user_record_list;
		}

		public void setUser_record_list(List<MKLotteryUserRecord> user_record_list) {
			this.user_record_list = user_record_list;
		}

		public int getTotal_count() {
			return total_count;
		}

		public void setTotal_count(int total_count) {
			this.total_count = total_count;
		}
	}
}
