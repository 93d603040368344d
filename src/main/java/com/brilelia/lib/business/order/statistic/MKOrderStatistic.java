/*
 * Holds five order counts, one for each order state (initial, payed, delivered, receipted,
 * refunding), as int fields with a plain getter and setter each. Nothing here computes or checks
 * them, so a setter accepts any int, negatives included.
 */
package com.brilelia.lib.business.order.statistic;

public class MKOrderStatistic {

	/**
	 * All five counters start at 0, so a count that was never set reads the same as zero orders.
	 */
	private int initial_order_num;
	private int payed_order_num;
	private int delivered_order_num;
	private int receipted_order_num;
	private int refunding_order_num;

	public int getInitial_order_num() {
		return initial_order_num;
	}

	public void setInitial_order_num(int initial_order_num) {
		this.initial_order_num = initial_order_num;
	}

	public int getPayed_order_num() {
		return payed_order_num;
	}

	public void setPayed_order_num(int payed_order_num) {
		this.payed_order_num = payed_order_num;
	}

	public int getDelivered_order_num() {
		return delivered_order_num;
	}

	public void setDelivered_order_num(int delivered_order_num) {
		this.delivered_order_num = delivered_order_num;
	}

	public int getReceipted_order_num() {
		return receipted_order_num;
	}

	public void setReceipted_order_num(int receipted_order_num) {
		this.receipted_order_num = receipted_order_num;
	}

	public int getRefunding_order_num() {
		return refunding_order_num;
	}

	public void setRefunding_order_num(int refunding_order_num) {
		this.refunding_order_num = refunding_order_num;
	}

}
