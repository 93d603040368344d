/*
 * Serializable, read-only holder of the cart reply's data; cart_item_list is returned as parsed,
 * with no copying or sorting.
 */
package com.brilelia.lib.business.trade.cart;

import java.io.Serializable;
import java.util.List;

/**
 * The single-shop cart: its items in server order.
 */
public class MKCart implements Serializable {
    private List<MKCartItem> cart_item_list;

    public List<MKCartItem> getCart_item_list() {
        return cart_item_list;
    }
}
