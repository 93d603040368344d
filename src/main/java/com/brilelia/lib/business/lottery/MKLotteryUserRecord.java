/*
 * Holds one participation record, read-only after parsing. time stays a string and is never parsed
 * into a date.
 */
package com.brilelia.lib.business.lottery;

import java.io.Serializable;

/**
 * One participation record of a round: who (mobile), how many entries (attend_count) and when
 * (time, shown as sent). Serializable because it travels inside MKLottery as an intent extra.
 */
public class MKLotteryUserRecord implements Serializable {
	private String mobile;
	private int attend_count;
	private String time;

	public String getMobile() {
		return mobile;
	}

	public int getAttend_count() {
		return attend_count;
	}

	public String getTime() {
		return time;
	}
}
