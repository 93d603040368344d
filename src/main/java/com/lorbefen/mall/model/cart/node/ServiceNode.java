/*
 * Non-selectable leaf node wrapping one item service under an item node.
 */
package com.lorbefen.mall.model.cart.node;

import com.brilelia.lib.business.shared.ItemService;

public class ServiceNode extends ShopCartBaseNode<ItemService> {
    @Override
    public boolean hasSelectableState() {
        return false;
    }
}
