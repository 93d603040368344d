/*
 * Selectable block node holding item nodes, with no footer.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.ManjianBlock;

public class ManjianBlockNode extends ShopCartBaseNode<ManjianBlock> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }
}
