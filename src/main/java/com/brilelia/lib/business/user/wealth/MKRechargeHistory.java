/*
 * Read-only record of one top-up parsed from the history reply. amount is what was credited and
 * real_amount what was paid; for example, 10000 and 9500 mean 100.00 credited for 95.00 paid.
 */
package com.brilelia.lib.business.user.wealth;

/**
 * One past balance top-up: order number, credited and paid amounts (cents), pay time and the pay
 * type (see MKPay.getPayName).
 */
public class MKRechargeHistory {

    private String order_sn;
    private long amount;
    private long real_amount;
    private String pay_time;
    private int pay_type;

    public String getOrder_sn() {
        return order_sn;
    }

    public long getAmount() {
        return amount;
    }

    public long getReal_amount() {
        return real_amount;
    }

    public String getPay_time() {
        return pay_time;
    }

    public int getPay_type() {
        return pay_type;
    }
}
