/*
 * Serializable model for a lottery draw's detail, reached through
 * MKLotteryOpenDetailResp.Data.compute_detail. It carries the issue number, number_a and number_b,
 * the participating user records and lottery_url. It has only getters and setters, so no draw
 * computation happens here.
 */
package com.brilelia.lib.business.lottery;

import java.io.Serializable;
import java.util.List;

/**
 * 开奖详情
 */
public class MKLotteryOpenDetail implements Serializable {

    /**
     * Kept as a String, so any arithmetic on it needs parsing first; the same holds for number_b.
     */
    private String number_a;
    private List<MKLotteryUserRecord> user_record_list;
    private String issue_number;
    private String number_b;
    private String lottery_url;

    public String getNumber_a() {
        return number_a;
    }

    public void setNumber_a(String number_a) {
        this.number_a = number_a;
    }

    public List<MKLotteryUserRecord> getUser_record_list() {
        return user_record_list;
    }

    public void setUser_record_list(List<MKLotteryUserRecord> user_record_list) {
        this.user_record_list = user_record_list;
    }

    public String getIssue_number() {
        return issue_number;
    }

    public void setIssue_number(String issue_number) {
        this.issue_number = issue_number;
    }

    public String getNumber_b() {
        return number_b;
    }

    public void setNumber_b(String number_b) {
        this.number_b = number_b;
    }

	public String getLottery_url() {
		return lottery_url;
	}

	public void setLottery_url(String lottery_url) {
		this.lottery_url = lottery_url;
	}



}
