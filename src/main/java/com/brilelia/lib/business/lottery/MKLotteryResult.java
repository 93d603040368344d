/*
 * Pairs a lottery round with the user's outcome in it, plus order, contact and code fields. Every
 * field is read-only after parsing except selected, which edit mode changes in place.
 */
package com.brilelia.lib.business.lottery;

/**
 * One row of the lottery history or past-winner list: the round (crowd_funding) and the user's
 * result in it. status 1 = won, otherwise lost; comment -1 = no comment allowed, 0 = may comment,
 * 1 = commented; refund 0 = refunding, otherwise refunded. selected is local (edit mode), not JSON.
 */
public class MKLotteryResult {
	private MKLottery crowd_funding;
	/**
	 * Only 1 means won; any other value, including 0 when the key is absent, counts as lost.
	 */
	private int status;
	private int refund;
	private int comment;
	private String order_uid;
	private String mobile;
	private String area;
	private String code;
	private boolean selected;//本地字段，编辑时是否选中

	public MKLottery getCrowd_funding() {
		return crowd_funding;
	}

	public int getStatus() {
		return status;
	}

	public int getRefund() {
		return refund;
	}

	public int getComment() {
		return comment;
	}

	public String getOrder_uid() {
		return order_uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getArea() {
		return area;
	}

	public String getCode() {
		return code;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The only setter; a newly parsed row always starts with selected false.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
