/*
 * Implements the two scroll-edge checks that PullToRefreshBase needs for an AbsListView, and
 * forwards adapter, item-click, scroll and empty-view setup to the wrapped view. A missing or
 * empty adapter counts as being at both edges, so a pull may start in any direction the mode
 * allows.
 */
package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The common part of the pull-to-refresh list and grid: it hands the adapter, listeners and empty
 * view on to the wrapped AbsListView, and tells from its scroll position whether a pull may start.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Shows the given view instead of the list while the adapter is empty. The view is moved
     * inside this widget, so pulling still works on it.
     */
    public void setEmptyView(View emptyView) {
        // A view can have only one parent, so the empty view is first taken from its old parent
        // and then added to the wrapper, filling it over the list. A null view skips this and is
        // passed straight to the list.
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null && emptyView.getParent() != wrapper) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        ListAdapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Only a ListView has header views. For a grid the count is 0, so the first visible
        // position must be 0.
        int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        if (view.getFirstVisiblePosition() <= headers) {
            // Ready only when the first child is not scrolled above the list's top padding. With
            // padding 8, a top of 8 is ready and a top of 3 is not.
            View first = view.getChildAt(0);
            if (first != null) {
                return first.getTop() >= view.getListPaddingTop();
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        ListAdapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The last real item is at count - 1 - footers. With a count of 11 and one footer, the
        // last visible position must reach 9.
        int footers = view instanceof ListView ? ((ListView) view).getFooterViewsCount() : 0;
        int lastVisible = view.getLastVisiblePosition();
        if (lastVisible >= adapter.getCount() - 1 - footers) {
            // getChildAt indexes visible children only, so the adapter position is shifted by the
            // first visible position.
            View last = view.getChildAt(lastVisible - view.getFirstVisiblePosition());
            if (last != null) {
                // Ready only when that child's bottom is no lower than the list's height minus its
                // bottom padding.
                return last.getBottom() <= view.getHeight() - view.getListPaddingBottom();
            }
        }
        return false;
    }
}
