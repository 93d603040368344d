/*
 * Holds one lottery code string, read-only after parsing.
 */
package com.brilelia.lib.business.lottery;

/**
 * One code the user holds in a lottery round (crowd_funding_code_list item).
 */
public class MKLotteryCode {
	private String code;

	public String getCode() {
		return code;
	}
}
