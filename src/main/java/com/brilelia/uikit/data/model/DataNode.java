/*
 * Builds a mutable tree in which each node keeps a parent link and three ordered sub-node lists.
 * Every add or remove increments a version counter on the changed node and on all its ancestors.
 * NodeFlatIndex compares that counter to decide when its cached pre-order list is stale.
 * Subclasses react through onChildNodeAdded and onChildNodeRemoved, which run only after the
 * lists, the parent link and the versions are already updated.
 */
package com.brilelia.uikit.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node holding a source object and three ordered lists of sub-nodes: headers, children and
 * footers. Flattened in pre-order (the node, its headers, its children, its footers) by
 * {@link NodeFlatIndex}.
 */
public class DataNode<T> {

    private T mSource;
    /**
     * Null for a root or a detached node. It is set by addNode and cleared by removeFromParent.
     */
    private DataNode mParentNode;
    private final List<DataNode> mHeaderNodes = new ArrayList<>();
    private final List<DataNode> mChildNodes = new ArrayList<>();
    private final List<DataNode> mFooterNodes = new ArrayList<>();

    /** Bumped on this node and every ancestor whenever a sub-node is added or removed below it. */
    private int mStructureVersion = 0;

    public DataNode() {
    }

    public void setSource(T source) {
        mSource = source;
    }

    public T getSource() {
        return mSource;
    }

    public DataNode getParentNode() {
        return mParentNode;
    }

    /**
     * Appends, so the new node follows the existing children in the flat order.
     */
    public void addChildNode(DataNode node) {
        addNode(mChildNodes, mChildNodes.size(), node);
    }

    public void addFooterNode(DataNode node) {
        addNode(mFooterNodes, mFooterNodes.size(), node);
    }

    /**
     * index must lie between 0 and the footer count. Otherwise List.add throws before the parent
     * link or any version changes.
     */
    public void addFooterNode(int index, DataNode node) {
        addNode(mFooterNodes, index, node);
    }

    public int getHeaderNodeSize() {
        return mHeaderNodes.size();
    }

    /**
     * An index out of range, negative included, yields null instead of an exception. The other
     * getters behave the same way.
     */
    public DataNode getHeaderNode(int index) {
        return nodeAt(mHeaderNodes, index);
    }

    public int getChildNodeSize() {
        return mChildNodes.size();
    }

    public DataNode getChildNode(int index) {
        return nodeAt(mChildNodes, index);
    }

    public int getFooterNodeSize() {
        return mFooterNodes.size();
    }

    public DataNode getFooterNode(int index) {
        return nodeAt(mFooterNodes, index);
    }

    /**
     * Detaches this node from the header, child or footer list of its parent. The parent's
     * {@link #onChildNodeRemoved} runs after the node is detached.
     */
    public void removeFromParent() {
        DataNode parent = mParentNode;
        if (parent == null) {
            return;
        }
        List<DataNode> list;
        // The lists are searched as children, then footers. The header list is the fallback and is
        // taken without a contains check.
        if (parent.mChildNodes.contains(this)) {
            list = parent.mChildNodes;
        } else if (parent.mFooterNodes.contains(this)) {
            list = parent.mFooterNodes;
        } else {
            list = parent.mHeaderNodes;
        }
        // The position is read before removal, so the callback receives the index the node held.
        int position = list.indexOf(this);
        list.remove(position);
        mParentNode = null;
        // Versions are bumped before the callback runs, so a flat index read inside the callback
        // already reflects the removal.
        parent.structureChanged();
        parent.onChildNodeRemoved(this, position);
    }

    /**
     * The number of entries of this subtree in a flat index: this node plus all its descendants.
     */
    public int getFlatSize() {
        // Counts in the same order and scope as flatten. For example, a node with one leaf header
        // and two leaf children gives 1 + 1 + 2 = 4.
        int size = 1;
        for (DataNode node : mHeaderNodes) {
            size += node.getFlatSize();
        }
        for (DataNode node : mChildNodes) {
            size += node.getFlatSize();
        }
        for (DataNode node : mFooterNodes) {
            size += node.getFlatSize();
        }
        return size;
    }

    /**
     * A live pre-order index of this subtree: it follows later additions and removals.
     */
    public NodeFlatIndex getFlatIndex() {
        // Each call creates a separate index with its own cache.
        return new NodeFlatIndex(this);
    }

    /**
     * Called after a node has been added to one of this node's lists (its parent is already set).
     */
    protected void onChildNodeAdded(DataNode node, int position) {
    }

    /**
     * Called after a node has been detached from one of this node's lists.
     */
    protected void onChildNodeRemoved(DataNode node, int position) {
    }

    int getStructureVersion() {
        return mStructureVersion;
    }

    /**
     * Pre-order traversal. A root R with header H, child C (which has child C1) and footer F
     * yields R, H, C, C1, F, which matches getFlatSize of 5.
     */
    void flatten(List<DataNode> out) {
        out.add(this);
        for (DataNode node : mHeaderNodes) {
            node.flatten(out);
        }
        for (DataNode node : mChildNodes) {
            node.flatten(out);
        }
        for (DataNode node : mFooterNodes) {
            node.flatten(out);
        }
    }

    private void addNode(List<DataNode> list, int index, DataNode node) {
        // The node goes into the list before its parent is set and versions change, so the
        // callback sees a consistent tree. Any index error throws before those steps.
        list.add(index, node);
        node.mParentNode = this;
        structureChanged();
        onChildNodeAdded(node, index);
    }

    private void structureChanged() {
        // Walks up to the root, so an index built on any ancestor notices a change deep below it.
        for (DataNode node = this; node != null; node = node.mParentNode) {
            node.mStructureVersion++;
        }
    }

    private static DataNode nodeAt(List<DataNode> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
