/*
 * Adds a stock limit and a sold count to the start, end and lifecycle fields inherited from
 * MKMarketingState.
 */
package com.brilelia.lib.business.item.get;

/**
 * A marketing state with a stock (seckill, group buy): stock_num 0 means unlimited, otherwise at
 * most stock_num can be sold and current_count have been.
 */
public class MKLimitedSale extends MKMarketingState {
    /**
     * Remaining stock is stock_num minus current_count, e.g. 100 - 37 = 63, except when stock_num
     * is 0.
     */
    private int stock_num;
    private int current_count;

    public int getStock_num() {
        return stock_num;
    }

    public int getCurrent_count() {
        return current_count;
    }
}
