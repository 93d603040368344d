/*
 * Read-only model of one shop's share of the cart. Deserialization fills the fields, which are
 * named after the reply's JSON keys, and only getters are exposed. It is Serializable, so it can
 * be put into a Bundle. A list is null when its key is missing from the reply.
 */
package com.brilelia.lib.multiple.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.trade.cart.MKCartItem;

import java.io.Serializable;
import java.util.List;

/**
 * The part of a multi-shop cart that belongs to one shop: its items and the discounts that apply
 * to them.
 */
public class MKShopCart implements Serializable {
    private long shop_id;
    private String shop_name;
    private List<MKCartItem> item_list;
    private List<MKItemDiscountInfo> discount_info_list;

    public long getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public List<MKCartItem> getItem_list() {
        return item_list;
    }

    public List<MKItemDiscountInfo> getDiscount_info_list() {
        return discount_info_list;
    }
}
