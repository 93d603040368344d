/*
 * Wealth account model whose type and amount have setters, so an order can carry a copy holding
 * the amount to use. clone makes that copy without touching the account it came from.
 */
package com.brilelia.lib.business.user.wealth;

import java.io.Serializable;

/**
 * One wealth account of the user: wealth_type 1 is the balance (amount in cents), 2 the points
 * (amount in points, exchange_rate money per point, upper_limit the percentage of a payment that
 * points may cover). Orders carry copies with the amount to use.
 */
public class MKWealth implements Serializable, Cloneable {

    private int wealth_type;
    private long amount;
    private double exchange_rate;
    private int upper_limit;

    public int getWealth_type() {
        return wealth_type;
    }

    public void setWealth_type(int wealth_type) {
        this.wealth_type = wealth_type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public double getExchange_rate() {
        return exchange_rate;
    }

    public int getUpper_limit() {
        return upper_limit;
    }

    @Override
    public MKWealth clone() {
        try {
            // A field-by-field copy; every field is a primitive, so the copy shares nothing with
            // the original.
            return (MKWealth) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the AssertionError marks that
            // path as impossible.
            throw new AssertionError(e);
        }
    }
}
