/*
 * Implements each CollectionFragment callback as a no-op; isAllSelected always returns false, so
 * nothing is ever reported selected.
 */
package com.lorbefen.mall.fragment;

/**
 * 样例收藏界面
 */
public class DumyCollectionFragment extends CollectionFragment {
    @Override
    public void onEditStateChange(boolean isEdit) {

    }

    @Override
    public void deleteSelected() {

    }

    @Override
    public boolean isAllSelected() {
        return false;
    }

    @Override
    public void changeSelectedAllState() {

    }
}
