/*
 * Deserialized reply of getShopDetail. getData returns the concrete Data type, whose getShop gives
 * the shop under the key "shop".
 */
package com.brilelia.lib.multiple.shop.detail;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of one shop's page; shop may be null.
 */
public class MKShopDetailResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private MKShopDetail shop;

        public MKShopDetail getShop() {
            return shop;
        }
    }
}
