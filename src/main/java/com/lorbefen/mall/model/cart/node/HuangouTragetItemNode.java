/*
 * Leaf node for the target item of a huangou block; it never takes part in selection.
 */
package com.lorbefen.mall.model.cart.node;

import com.lorbefen.mall.model.cart.HuangouTargetWrap;

public class HuangouTragetItemNode extends ShopCartBaseNode<HuangouTargetWrap> {
    @Override
    public boolean hasSelectableState() {
        return false;
    }
}
