/*
 * Models the multi-shop cart reply: data holds shop_cart_list, one MKShopCart per shop. Field
 * names match the reply's JSON keys.
 */
package com.brilelia.lib.multiple.cart;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET_CART_LIST_MULTIPLE: the cart split by shop.
 */
public class MKCartMultipleResponse extends MKBaseResponse {
    private ShopCartListData data;

    /**
     * Narrows the base class's data type so callers need no cast.
     */
    @Override
    public ShopCartListData getData() {
        return data;
    }

    public static class ShopCartListData implements Serializable {
        private List<MKShopCart> shop_cart_list;

        public List<MKShopCart> getShop_cart_list() {
            return shop_cart_list;
        }
    }
}
