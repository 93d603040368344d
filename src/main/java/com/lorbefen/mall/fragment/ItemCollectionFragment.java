/*
 * Base for favorites screens: shows subclass-supplied rows in a pull-to-refresh list and delegates
 * fetching, selection and deletion to abstract hooks. fetchData sets isProcessing and calls
 * onFetchData. Subclasses must call onEndRequest when a request ends; it clears the flag, hides
 * the progress bar, refreshes the adapter, reports the select-all state to mListener and ends the
 * pull gesture. While the flag is set, further fetches are ignored and deleteSelected shows a wait
 * toast.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 收藏商品 Fragment
 */
public abstract class ItemCollectionFragment extends CollectionFragment {

    private static final int LAYOUT = R.layout.fragment_collection;

    @ViewInject(R.id.listView)
    PullToRefreshListView mListView;
    @ViewInject(R.id.progressBar)
    View mProgressBar;
    @ViewInject(R.id.empty_layout)
    View mEmptyView;
    @ViewInject(R.id.empty_hint)
    TextView mEmptyHint;
    private BaseAdapter mAdapter;

    private boolean isProcessing = false;

    /**
     * 获取适配器
     *
     * @return 适配器
     */
    protected abstract BaseAdapter getAdapter();

    protected abstract void onFetchData(boolean loadMore);

    protected abstract int getItemSize();

    /**
     * 删除选中项
     */
    protected abstract void onDeletedSelected();

    protected abstract void onSelectAll();

    protected abstract void onDeselectAll();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT, container, false);
        // Fills the @ViewInject fields from the inflated view; initView and the progress bar use
        // those fields, so this call must come first.
        InjectUtils.injectViews(this, view);

        initView(view);
        mProgressBar.setVisibility(View.VISIBLE);
        fetchData(false);

        return view;
    }

    private void initView(View view) {
        // The empty layout appears in place of the list when the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchData(true);
            }
        });
        // getAdapter is called once here, and the result is kept in mAdapter for all later notify
        // calls.
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void fetchData(boolean loadMore) {
        // A pull while a request runs is dropped without a new request. Its refresh indicator
        // stays until the running request's onEndRequest calls onRefreshComplete.
        if (!isProcessing) {
            isProcessing = true;
            if (loadMore) {
                getItemSize();
            }
            onFetchData(loadMore);
        }
    }

    protected void setEmptyHint(CharSequence hint) {
        mEmptyHint.setText(hint);
    }

    /**
     * @param editState true 编辑状态； false 非编辑状态。
     */
    @Override
    public void onEditStateChange(boolean editState) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void selectAll() {
        onSelectAll();
        mAdapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        onDeselectAll();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeSelectedAllState() {
        // With no items nothing happens. Otherwise the state flips based on isAllSelected, and the
        // listener receives the new value.
        if (getItemSize() != 0) {
            boolean currentSelectedState = isAllSelected();
            if (currentSelectedState) {
                deselectAll();
                if (mListener != null) {
                    mListener.onAllSelectedStateChange(false);
                }
            } else {
                selectAll();
                if (mListener != null) {
                    mListener.onAllSelectedStateChange(true);
                }
            }
        }
    }


    /**
     * 删除选中的项
     */
    @Override
    public void deleteSelected() {
        if (isProcessing) {
            UIUtil.toast(getActivity(), "请稍后");
        } else {
            onDeletedSelected();
        }
    }

    protected void onInternalSelectedStateChange() {
        if (mListener != null) {
            mListener.onAllSelectedStateChange(isAllSelected());
        }
    }

    /**
     * The only place that clears isProcessing, so every fetch must end here before another fetch
     * or a deletion is accepted.
     */
    protected void onEndRequest() {
        isProcessing = false;
        mProgressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        onInternalSelectedStateChange();
        mListView.onRefreshComplete();
    }

}
