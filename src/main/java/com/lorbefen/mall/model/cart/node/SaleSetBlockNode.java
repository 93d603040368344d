/*
 * Selectable block node holding item nodes, followed by one SaleSetFooterNode.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.SaleSetBlock;

public class SaleSetBlockNode extends ShopCartBaseNode<SaleSetBlock> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }
}
