/*
 * Base for every cart tree node, keeping two tick flags, selected and selected-to-edit, that
 * follow the same rules. Setting a flag pushes the value down to every selectable header, child
 * and footer, then reports once to the parent. A parent turns off as soon as one selectable
 * descendant turns off, and turns on only when all its selectable headers, children and footers
 * are on. Adding or removing a child re-runs that check, and hasSelectableState decides whether a
 * node takes part at all.
 */
package com.lorbefen.mall.model.cart.node;

import android.support.annotation.CallSuper;

import com.brilelia.uikit.data.model.DataNode;

public abstract class ShopCartBaseNode<T> extends DataNode<T> {

    /**
     * Turned on for a parent by checkSelectedState only when every selectable header, child and
     * footer is on, and turned off when one of them turns off.
     */
    private boolean mSelected = false;
    /**
     * Edit-mode counterpart of mSelected, kept by the parallel ToEdit methods with the same rules
     * but changed independently of it.
     */
    private boolean mSelectedToEdit = false;
    /**
     * Plain flag read and written only through its accessors; no selection logic here uses it.
     */
    private boolean mInCountChanging = false;

    /**
     * Nodes returning false are never ticked, are skipped when a parent checks or sets its
     * children, and must not report state changes upward.
     */
    public abstract boolean hasSelectableState();

    /**
     * Called by a child after its selected flag changed. A selected parent reacts only to a child
     * turning off: it clears itself and passes the change up, so one unticked item unticks every
     * ancestor. An unselected parent reacts to a child turning on by rechecking all its children,
     * which may tick it and propagate further. Other combinations are ignored. Throws
     * RuntimeException if either this node or the child reports no selectable state.
     */
    @CallSuper
    protected void onChildSelectedStateChange(ShopCartBaseNode cartNodeBase, boolean currentSelected) {
        if (!cartNodeBase.hasSelectableState()) {
            throw new RuntimeException("child does not have selectable state, should ignore state change !!");
        }

        if (!hasSelectableState()) {
            throw new RuntimeException("child has selectable state, so parent should has too !!");
        }

        if (mSelected) {
            if (!currentSelected) {
                // The flag is set directly rather than through setSelected, so siblings keep their
                // ticks. Example: a block with items A and B both on; unticking A turns the block
                // off while B stays on.
                mSelected = false;
                ShopCartBaseNode parent = (ShopCartBaseNode) getParentNode();
                if (parent != null) {
                    parent.onChildSelectedStateChange(this, mSelected);
                }
            }
        } else {
            if (currentSelected) {
                // The recheck may still leave this node off if another selectable child is off.
                checkSelectedState();
            }
        }
    }

    /**
     * Same upward propagation as onChildSelectedStateChange, for the edit flag; unlike it, this
     * checks only this node's selectable state, not the child's.
     */
    @CallSuper
    protected void onChildSelectedToEditStateChange(ShopCartBaseNode cartNodeBase, boolean currentSelectedToEdit) {
        if (!hasSelectableState()) {
            throw new RuntimeException("child has selectable state, so parent should has too !!");
        }

        if (mSelectedToEdit) {
            if (!currentSelectedToEdit) {
                mSelectedToEdit = false;
                ShopCartBaseNode parent = (ShopCartBaseNode) getParentNode();
                if (parent != null) {
                    parent.onChildSelectedToEditStateChange(this, mSelectedToEdit);
                }
            }
        } else {
            if (currentSelectedToEdit) {
                checkSelectedToEditState();
            }
        }
    }

    /**
     * When a selectable child joins, its current flags are reported as if they had just changed.
     * An unticked child clears a ticked parent and its ancestors, while a ticked child may
     * complete a parent whose other selectable children are already ticked. Non-selectable
     * children, such as service or footer nodes, leave the flags untouched.
     */
    @CallSuper
    @Override
    protected void onChildNodeAdded(DataNode dataNode, @ChildPosition int position) {
        super.onChildNodeAdded(dataNode, position);
        ShopCartBaseNode child = (ShopCartBaseNode) dataNode;
        if (child.hasSelectableState()) {
            onChildSelectedStateChange(child, child.isSelected());
            onChildSelectedToEditStateChange(child, child.isSelectedToEdit());
        }
    }

    /**
     * After a selectable child leaves, the remaining ones are rechecked, which can only turn flags
     * on. Example: a block with items A (on) and B (off) loses B, so the check finds every
     * selectable child on and ticks the block. Removing the last selectable child also ticks the
     * parent, since an empty set counts as all selected.
     */
    @CallSuper
    @Override
    protected void onChildNodeRemoved(DataNode dataNode, @ChildPosition int position) {
        super.onChildNodeRemoved(dataNode, position);
        ShopCartBaseNode child = (ShopCartBaseNode) dataNode;
        if (child.hasSelectableState()) {
            checkSelectedState();
            checkSelectedToEditState();
        }
    }

    /**
     * Scans headers, then children, then footers, stopping at the first selectable node that is
     * off; non-selectable nodes are ignored. If none is off, it turns this node on and reports to
     * the parent, even when this node was already on. It never turns a node off.
     */
    private void checkSelectedState() {
        boolean childAllSelected = true;

        for (int i = 0; i < this.getHeaderNodeSize(); i++) {
            ShopCartBaseNode child = (ShopCartBaseNode) getHeaderNode(i);
            if (child.hasSelectableState()) {
                if (!child.isSelected()) {
                    childAllSelected = false;
                    break;
                }
            }
        }

        if (childAllSelected) {
            for (int i = 0; i < this.getChildNodeSize(); i++) {
                ShopCartBaseNode child = (ShopCartBaseNode) getChildNode(i);
                if (child.hasSelectableState()) {
                    if (!child.isSelected()) {
                        childAllSelected = false;
                        break;
                    }
                }
            }
        }

        if (childAllSelected) {
            for (int i = 0; i < this.getFooterNodeSize(); i++) {
                ShopCartBaseNode child = (ShopCartBaseNode) getFooterNode(i);
                if (child.hasSelectableState()) {
                    if (!child.isSelected()) {
                        childAllSelected = false;
                        break;
                    }
                }
            }
        }

        if (childAllSelected) {
            mSelected = true;
            ShopCartBaseNode parent = (ShopCartBaseNode) getParentNode();
            if (parent != null) {
                parent.onChildSelectedStateChange(this, mSelected);
            }
        }

    }

    /**
     * Same scan as checkSelectedState, applied to the edit flag.
     */
    private void checkSelectedToEditState() {
        boolean childAllSelected = true;

        for (int i = 0; i < this.getHeaderNodeSize(); i++) {
            ShopCartBaseNode child = (ShopCartBaseNode) getHeaderNode(i);
            if (child.hasSelectableState()) {
                if (!child.isSelectedToEdit()) {
                    childAllSelected = false;
                    break;
                }
            }
        }

        if (childAllSelected) {
            for (int i = 0; i < this.getChildNodeSize(); i++) {
                ShopCartBaseNode child = (ShopCartBaseNode) getChildNode(i);
                if (child.hasSelectableState()) {
                    if (!child.isSelectedToEdit()) {
                        childAllSelected = false;
                        break;
                    }
                }
            }
        }

        if (childAllSelected) {
            for (int i = 0; i < this.getFooterNodeSize(); i++) {
                ShopCartBaseNode child = (ShopCartBaseNode) getFooterNode(i);
                if (child.hasSelectableState()) {
                    if (!child.isSelectedToEdit()) {
                        childAllSelected = false;
                        break;
                    }
                }
            }
        }

        if (childAllSelected) {
            mSelectedToEdit = true;
            ShopCartBaseNode parent = (ShopCartBaseNode) getParentNode();
            if (parent != null) {
                parent.onChildSelectedToEditStateChange(this, mSelectedToEdit);
            }
        }

    }

    /**
     * Does nothing when the value is unchanged; otherwise sets the whole selectable subtree and
     * notifies the parent once.
     */
    public void setSelected(boolean selected) {
        setSelected(selected, false, true);
    }

    /**
     * Forces both flags off across the whole selectable subtree, even where they are already off,
     * and reports the change to the parent.
     */
    public void clearSelectedState() {
        setSelected(false, true, true);
        setSelectedToEdit(false, true, true);
    }

    /**
     * Children are updated through this private overload with notifyParent false, so they never
     * call back into this node while it is changing; only the node the call started on reports
     * upward. Because the recursion uses this private method, an override of the public
     * setSelected(boolean), such as NormalCartItemNode's, runs only for the node it was called on.
     * A non-selectable node ignores the call entirely.
     */
    private void setSelected(boolean selected, boolean force, boolean notifyParent) {
        if (hasSelectableState()) {
            if (force || mSelected != selected) {
                mSelected = selected;
                for (int i = 0; i < this.getHeaderNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getHeaderNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelected(selected, force, false);
                    }
                }

                for (int i = 0; i < this.getChildNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getChildNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelected(selected, force, false);
                    }
                }

                for (int i = 0; i < this.getFooterNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getFooterNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelected(selected, force, false);
                    }
                }

                // an unticked huangou block keeps no exchange item (its items were unticked with it)
                if (!selected && this instanceof HuangouBlockNode) {
                    ((HuangouBlockNode) this).removeTargetHuangouItem();
                }

                // The parent is told last, after the whole subtree is updated, so its recheck sees
                // the final flags of this node and its children.
                ShopCartBaseNode parentNode  = (ShopCartBaseNode) getParentNode();
                if (notifyParent && parentNode != null) {
                    parentNode.onChildSelectedStateChange(this, selected);
                }
            }
        }
    }

    /**
     * Edit-flag twin of setSelected(boolean), likewise a no-op when the value is unchanged.
     */
    public void setSelectedToEdit(boolean selectedToEdit) {
        setSelectedToEdit(selectedToEdit, false, true);
    }

    /**
     * Same downward walk and single upward report as the private setSelected, for the edit flag;
     * no target item is removed here.
     */
    private void setSelectedToEdit(boolean selectedToEdit, boolean force, boolean notifyParent) {
        if (hasSelectableState()) {
            if (force || mSelectedToEdit != selectedToEdit) {
                mSelectedToEdit = selectedToEdit;
                for (int i = 0; i < this.getHeaderNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getHeaderNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelectedToEdit(selectedToEdit, force, false);
                    }
                }

                for (int i = 0; i < this.getChildNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getChildNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelectedToEdit(selectedToEdit, force, false);
                    }
                }

                for (int i = 0; i < this.getFooterNodeSize(); i++) {
                    ShopCartBaseNode child = (ShopCartBaseNode) getFooterNode(i);
                    if (child.hasSelectableState()) {
                        child.setSelectedToEdit(selectedToEdit, force, false);
                    }
                }

                ShopCartBaseNode parentNode  = (ShopCartBaseNode) getParentNode();
                if (notifyParent && parentNode != null) {
                    parentNode.onChildSelectedToEditStateChange(this, selectedToEdit);
                }
            }
        }
    }

    public boolean isInCountChanging() {
        return mInCountChanging;
    }

    public void setInCountChanging(boolean inCountChanging) {
        mInCountChanging = inCountChanging;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public boolean isSelectedToEdit() {
        return mSelectedToEdit;
    }

    /**
     * True only when the direct parent is a sale-set, huangou or manjian block node; an item
     * directly under a shop node, or with no parent, gets false.
     */
    public boolean inBlock() {
        DataNode dataNode = getParentNode();

        return dataNode != null && (dataNode instanceof SaleSetBlockNode
                || dataNode instanceof HuangouBlockNode
                || dataNode instanceof ManjianBlockNode);
    }
}
