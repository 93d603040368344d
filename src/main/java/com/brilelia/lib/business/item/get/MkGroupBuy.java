package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * The group-buy view of an item's item_extra_info (read with MKItemExtraInfo.parseModel), and
 * the data of the GROUP_BUY_STATUS reply. Times are epoch milliseconds; lifecycle 1 = not
 * started, 2 = running, 3 = ended; stock_num 0 means unlimited, otherwise at most stock_num can
 * be sold and current_count have been. Its nested GrantRule is also the type of
 * MKItemExtraInfo.grant_rule; nothing reads the rule's content.
 */
public class MkGroupBuy implements Serializable {
    private String group_buy_uid;
    private long start_time;
    private long end_time;
    private int lifecycle;
    private int stock_num;
    private int current_count;

    public String getGroup_buy_uid() {
        return group_buy_uid;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public int getStock_num() {
        return stock_num;
    }

    public int getCurrent_count() {
        return current_count;
    }

    public static class GrantRule implements Serializable {
    }
}
