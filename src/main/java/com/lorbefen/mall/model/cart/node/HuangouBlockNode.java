/*
 * Selectable block node that can hold one target item node at footer slot 0, in front of its
 * HuangouFooterNode. setTargetHuangouItem replaces the target, and it is dropped whenever a child
 * is removed. NormalCartItemNode and ShopCartBaseNode also drop it when items or the whole block
 * are unticked.
 */
package com.lorbefen.mall.model.cart.node;

import com.brilelia.uikit.data.model.DataNode;
import com.lorbefen.mall.model.cart.HuangouBlock;
import com.lorbefen.mall.model.cart.HuangouTargetWrap;

public class HuangouBlockNode extends ShopCartBaseNode<HuangouBlock> {

    /**
     * Starts at 0 and changes only through setBlockPrice; nothing here derives it from the
     * children.
     */
    private long blockPrice = 0;

    @Override
    public boolean hasSelectableState() {
        return true;
    }

    /**
     * Runs the base recheck of tick state first; after that, any child removal also drops the
     * target node.
     */
    @Override
    protected void onChildNodeRemoved(DataNode removedNode, @ChildPosition int position) {
        super.onChildNodeRemoved(removedNode, position);
        removeTargetHuangouItem();
    }

    public void setTargetHuangouItem(HuangouTargetWrap huangouTargetWrap) {
        HuangouTragetItemNode mHuangouTragetItemNode = null;
        // Only footer slot 0 is examined; a footer of another type there, such as the block's
        // HuangouFooterNode, is left in place.
        ShopCartBaseNode footerNode = (ShopCartBaseNode) getFooterNode(0);
        if (footerNode != null && footerNode instanceof HuangouTragetItemNode) {
            footerNode.removeFromParent();
        }
        mHuangouTragetItemNode = TreeBuilder.buildHuangouTargetNode(huangouTargetWrap);
        addFooterNode(0, mHuangouTragetItemNode);
    }

    /**
     * Returns null when footer slot 0 holds no target node.
     */
    public HuangouTragetItemNode getTargetHuangouItemNode() {
        ShopCartBaseNode footerNode = (ShopCartBaseNode) getFooterNode(0);
        if (footerNode != null && footerNode instanceof HuangouTragetItemNode) {
            return (HuangouTragetItemNode) footerNode;
        }
        return null;
    }

    public void removeTargetHuangouItem() {
        ShopCartBaseNode footerNode = (ShopCartBaseNode) getFooterNode(0);
        if (footerNode != null && footerNode instanceof HuangouTragetItemNode) {
            footerNode.removeFromParent();
        }
    }

    public long getBlockPrice() {
        return blockPrice;
    }

    public void setBlockPrice(long blockPrice) {
        this.blockPrice = blockPrice;
    }
}
