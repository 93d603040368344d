/*
 * Selectable node for one cart item, whose children are its non-selectable service nodes.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.CartItemWrap;

public class NormalCartItemNode extends ShopCartBaseNode<CartItemWrap> {
    @Override
    public boolean hasSelectableState() {
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Unticking an item reaches its huangou block only through onChildSelectedStateChange.
        // That method clears the block's flag without calling setSelected, so the target node is
        // dropped here instead.
        ShopCartBaseNode parentNode = (ShopCartBaseNode) getParentNode();
        if (parentNode != null && parentNode instanceof HuangouBlockNode) {
            if (!selected) {
                ((HuangouBlockNode)parentNode).removeTargetHuangouItem();
            }
        }
    }
}
