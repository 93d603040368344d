/*
 * Non-selectable footer of a huangou block that removes the block's target node through its
 * parent.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.HuangouBlock;

public class HuangouFooterNode extends ShopCartBaseNode<HuangouBlock> {
    @Override
    public boolean hasSelectableState() {
        return false;
    }

    public void removeHuangouTargetItem() {
        // Assumes the parent is a HuangouBlockNode, as buildHuangouBlock arranges.
        HuangouBlockNode huangouBlockNode = (HuangouBlockNode) getParentNode();
        huangouBlockNode.removeTargetHuangouItem();
    }
}
