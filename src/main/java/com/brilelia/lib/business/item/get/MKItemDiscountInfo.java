/*
 * Read model of one discount: amounts are longs, free_postage and is_available are int flags, and
 * the lists hold the gifts, the covered items and the usable coupons.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.user.coupon.MKCoupon;

import java.io.Serializable;
import java.util.List;

/**
 * One discount that applies to an item, a cart or a settlement. Amounts are long minor units:
 * consume is the threshold, discount_amount the cut (for a barter, the price of the target).
 * item_list names the items the discount covers; is_available is 1 when a barter can be chosen.
 */
public class MKItemDiscountInfo implements Serializable {
    private MKItemMarketActivity market_activity;
    /**
     * discount_amount and is_available are public, so code can write them directly; every other
     * field is read only through its getter.
     */
    public long discount_amount;
    private long consume;
    private int free_postage;
    private MKItem[] gift_list;
    private List<MKItemMarketItem> item_list;
    public int is_available;
    private MKCoupon[] available_coupon_list;

    public MKItemMarketActivity getMarket_activity() {
        return market_activity;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public long getConsume() {
        return consume;
    }

    public int getFree_postage() {
        return free_postage;
    }

    public MKItem[] getGift_list() {
        return gift_list;
    }

    public List<MKItemMarketItem> getItem_list() {
        return item_list;
    }

    public MKCoupon[] getAvailable_coupon_list() {
        return available_coupon_list;
    }

    /**
     * Named peek so bean-style serializers do not take it for a property.
     */
    public boolean peekAvailable() {
        // Only exactly 1 gives true; 0, which is the default, or any other value gives false.
        return is_available == 1;
    }
}
