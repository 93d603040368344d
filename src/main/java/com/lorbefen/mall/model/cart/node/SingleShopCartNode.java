/*
 * Selectable root node for a single shop's cart, holding items and blocks directly.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.SingleShopCart;

public class SingleShopCartNode extends ShopCartBaseNode<SingleShopCart> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }
}
