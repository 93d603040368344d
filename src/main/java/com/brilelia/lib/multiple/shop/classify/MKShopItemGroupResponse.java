/*
 * Deserialized reply of getShopItemGroupList. data wraps item_group_list, which is null if the key
 * is absent.
 */
package com.brilelia.lib.multiple.shop.classify;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

/**
 * Reply of a shop's item groups. Gson fills item_group_list with an ArrayList, so callers may add
 * to it.
 */
public class MKShopItemGroupResponse extends MKBaseResponse {

    private Data data;

    /**
     * Overrides getData with the concrete Data type so that no cast is needed.
     */
    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MKShopItemGroup> item_group_list;

        public List<MKShopItemGroup> getItem_group_list() {
            return item_group_list;
        }
    }
}
