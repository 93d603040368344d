/*
 * A holder that passes a chosen barter item from the list back to the cart; its fields are set
 * once in the constructor and then only read.
 */
package com.lorbefen.mall.event;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;

/**
 * Posted by the barter list when the user confirms a barter item: the item, the discount that
 * offers it, and the hook the list was opened with (the cart block to put it in).
 */
public class CartAddBarterItemEvent {
    private MKItemMarketItem selectedItem;
    private MKItemDiscountInfo info;
    /**
     * Typed as Object: the receiver must cast it back to whatever it passed when it opened the
     * list.
     */
    private Object mHook;

    public CartAddBarterItemEvent(MKItemMarketItem selectedItem, MKItemDiscountInfo info, Object hook) {
        this.selectedItem = selectedItem;
        this.info = info;
        this.mHook = hook;
    }

    public MKItemMarketItem getSelectedItem() {
        return selectedItem;
    }

    public MKItemDiscountInfo getInfo() {
        return info;
    }

    public Object getmHook() {
        return mHook;
    }
}
