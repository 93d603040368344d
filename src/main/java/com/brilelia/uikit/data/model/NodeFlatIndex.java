/*
 * Caches the pre-order flattening of a DataNode subtree. The cache is rebuilt on the next read
 * when the root's structure version differs from the one recorded at the last build, or after
 * ignoreRoot was called. Reads go through entries(), so size and get always agree with each other.
 * VisibleFlatIndex delegates to the same cache.
 */
package com.brilelia.uikit.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A live pre-order view of a {@link DataNode} subtree. The entries are rebuilt lazily whenever the
 * tree below the root has changed since the last read.
 */
public class NodeFlatIndex {

    private final DataNode mRoot;
    private boolean mIgnoreRoot = false;
    private final List<DataNode> mEntries = new ArrayList<>();
    private int mBuiltVersion;
    /**
     * Needed besides the version, because a fresh root has version 0, which equals the initial
     * mBuiltVersion and would otherwise pass for an already built empty list.
     */
    private boolean mBuilt = false;
    private final VisibleFlatIndex mVisibleIndex = new VisibleFlatIndex();

    NodeFlatIndex(DataNode root) {
        mRoot = root;
    }

    /**
     * With true, the root itself is not an entry; only its descendants are.
     */
    public void ignoreRoot(boolean ignoreRoot) {
        mIgnoreRoot = ignoreRoot;
        // The version is unchanged, so this flag alone forces the next read to rebuild.
        mBuilt = false;
    }

    public int size() {
        return entries().size();
    }

    public DataNode get(int index) {
        // An index outside 0 to size - 1 throws from List.get, unlike the DataNode getters, which
        // return null.
        return entries().get(index);
    }

    public VisibleFlatIndex getVisibleIndex() {
        return mVisibleIndex;
    }

    private List<DataNode> entries() {
        // Only structural changes bump the version. setSource does not, but entries hold node
        // references, so a new source is seen anyway.
        if (!mBuilt || mBuiltVersion != mRoot.getStructureVersion()) {
            mEntries.clear();
            mRoot.flatten(mEntries);
            if (mIgnoreRoot) {
                // The root is always first in pre-order. Children A and B under R give [R, A, B],
                // which becomes [A, B].
                mEntries.remove(0);
            }
            mBuiltVersion = mRoot.getStructureVersion();
            mBuilt = true;
        }
        return mEntries;
    }

    /**
     * The entries that are shown. No node is ever collapsed, so it holds the same entries as the
     * full index.
     */
    public class VisibleFlatIndex {

        public int size() {
            return NodeFlatIndex.this.size();
        }

        public DataNode get(int index) {
            return NodeFlatIndex.this.get(index);
        }
    }
}
