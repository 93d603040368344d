/*
 * Root node of a multi-shop cart whose children are shop nodes; it is selectable.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.CartWrap;

public class MCartNode extends ShopCartBaseNode<CartWrap> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }
}
