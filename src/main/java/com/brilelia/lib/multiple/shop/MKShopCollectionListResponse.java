/*
 * Deserialized reply of the collected-shops query. shop_list is null when the key is absent.
 */
package com.brilelia.lib.multiple.shop;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.multiple.shop.detail.MKShopDetail;

import java.util.List;

/**
 * Reply of the user's collected shops, one page of shop_list.
 */
public class MKShopCollectionListResponse extends MKBaseResponse {

    private Data data;

    /**
     * Overrides the base getData to return the concrete Data type.
     */
    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MKShopDetail> shop_list;

        public List<MKShopDetail> getShop_list() {
            return shop_list;
        }
    }
}
