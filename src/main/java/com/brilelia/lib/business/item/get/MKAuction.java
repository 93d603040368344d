/*
 * Read-only auction state that extends MKMarketingState, so it also carries that class's marketing
 * fields. All prices and the next cut time are longs, and is_buyer is an int flag, not a boolean.
 */
package com.brilelia.lib.business.item.get;

/**
 * The auction view of an item's item_extra_info (read with MKItemExtraInfo.parseModel), and the
 * data of the AUCTION_STATUS reply. auction_type 1 is a rising auction, anything else a falling
 * one. Prices are in fen. price is the current price (the highest bid of a rising auction, the price reached
 * by a falling one); price_unit is the bid step (rising) or the cut (falling); end_price is the
 * lowest price of a falling auction, next_cut_time the time of its next cut; my_price is the
 * user's highest bid; is_buyer 1 means the user won and may buy.
 */
public class MKAuction extends MKMarketingState {
    /**
     * Compare with 1 to detect a rising auction; every other value, including the default 0, means
     * falling.
     */
    private int auction_type;
    private String auction_uid;
    private long starting_price;
    private long end_price;
    private long price;
    private long price_unit;
    private long my_price;
    private long next_cut_time;
    /**
     * Compare with 1; the default 0 means the user may not buy.
     */
    private int is_buyer;

    public int getAuction_type() {
        return auction_type;
    }

    public String getAuction_uid() {
        return auction_uid;
    }

    public long getStarting_price() {
        return starting_price;
    }

    public long getEnd_price() {
        return end_price;
    }

    public long getPrice() {
        return price;
    }

    public long getPrice_unit() {
        return price_unit;
    }

    public long getMy_price() {
        return my_price;
    }

    public long getNext_cut_time() {
        return next_cut_time;
    }

    public int getIs_buyer() {
        return is_buyer;
    }
}
