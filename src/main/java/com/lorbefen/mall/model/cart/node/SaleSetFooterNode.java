/*
 * Non-selectable footer of a sale-set block, sharing the block's source.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.SaleSetBlock;

public class SaleSetFooterNode extends ShopCartBaseNode<SaleSetBlock> {
    @Override
    public boolean hasSelectableState() {
        return false;
    }
}
