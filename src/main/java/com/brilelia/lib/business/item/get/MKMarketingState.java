/*
 * Base of the seckill and group-buy models: a time window and a lifecycle stage, read-only after
 * parsing and shared by the subclasses.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * What every marketing view of an item's item_extra_info (seckill, group buy, auction) and the data
 * of their status replies carry: times in epoch milliseconds; lifecycle 1 = not started, 2 = running,
 * 3 = ended.
 */
public class MKMarketingState implements Serializable {
    /**
     * Epoch milliseconds, so both compare directly with System.currentTimeMillis().
     */
    private long start_time;
    private long end_time;
    private int lifecycle;

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getLifecycle() {
        return lifecycle;
    }
}
