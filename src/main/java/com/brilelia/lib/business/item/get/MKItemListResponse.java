/*
 * Wraps one page of an item list reply. getData narrows the base response's data to ItemListData,
 * which holds that page's items and the count across all pages.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

/**
 * Reply of ITEM_LIST_GET and of the user's collection list: one page of items and the total
 * count of all pages.
 */
public class MKItemListResponse extends MKBaseResponse {
    private ItemListData data;

    /**
     * Covariant return type: callers get ItemListData straight from getData without a cast.
     */
    @Override
    public ItemListData getData() {
        return data;
    }

    public static class ItemListData implements Serializable {
        private MKItem[] item_list;
        private int total_count;

        public MKItem[] getItem_list() {
            return item_list;
        }

        public int getTotal_count() {
            return total_count;
        }
    }
}
