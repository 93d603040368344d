/*
 * Top-up offer parsed from the offer list. Only selected has a setter, so a list can mark an offer
 * without changing any server value.
 */
package com.brilelia.lib.business.user.wealth;

/**
 * A balance top-up offer: the SKU to order, its item type, the credited amount and the price paid
 * (both in cents) with the discount as a fraction (0.95 = 95%). selected is local UI state.
 */
public class MKWealthRechargeItem {

    private String sku_uid;
    private int item_type;
    private long amount;
    private long real_amount;
    /**
     * real_amount is the price to pay; discount is not applied here. For example, amount 10000
     * with 0.95 matches a real_amount of 9500.
     */
    private double discount;
    private boolean selected;

    public String getSku_uid() {
        return sku_uid;
    }

    public int getItem_type() {
        return item_type;
    }

    public long getAmount() {
        return amount;
    }

    public long getReal_amount() {
        return real_amount;
    }

    public double getDiscount() {
        return discount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
