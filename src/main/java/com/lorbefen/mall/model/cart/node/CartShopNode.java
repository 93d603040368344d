/*
 * Tree node for one shop inside a multi-shop cart; it always takes part in selection.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.CartShopWrap;

public class CartShopNode extends ShopCartBaseNode<CartShopWrap> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }
}
