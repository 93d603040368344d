/*
 * Read-only holder of an item reply's data: the item, a long server time for comparison with
 * marketing times, and support_store, which stays false unless the reply sets it.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * The data of an item reply: the item, the server time (same unit as the marketing start and end
 * times) and whether the item can be picked up at a store.
 */
public class MKItemData implements Serializable {
    private MKItem item;
    private long time;
    private boolean support_store;

    public MKItem getItem() {
        return item;
    }

    public long getTime() {
        return time;
    }

    public boolean isSupport_store() {
        return support_store;
    }
}
