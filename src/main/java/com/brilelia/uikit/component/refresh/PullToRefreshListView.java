/*
 * Puts a ListView under the pull-to-refresh base and gives the list its own header and footer
 * frames, each holding a LoadingLayout. While a non-empty list refreshes, the spinner is shown
 * inside the list instead of through the base's handling. The constructor builds both frames once.
 * onRefreshing shows the frame at the end that is refreshing and scrolls the list to it, and
 * onReset hides both again.
 */
package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The list carries one header row (so item positions given to its
 * listeners start at 1) and one footer row; they hold the loading view during a refresh, so the
 * spinner scrolls with the items.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private final LoadingLayout mListHeaderLoading;
    private final LoadingLayout mListFooterLoading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = getRefreshableView();

        FrameLayout headerFrame = new FrameLayout(context);
        mListHeaderLoading = new LoadingLayout(context, true);
        mListHeaderLoading.setVisibility(GONE);
        // The loading layout starts GONE, and a FrameLayout does not measure GONE children, so the
        // header row has zero height until a refresh shows it. The same holds for the footer frame
        // below.
        headerFrame.addView(mListHeaderLoading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mListHeaderLoading.getContentSize()));
        // Null data and isSelectable false mean the header row cannot be selected or clicked as an
        // item.
        listView.addHeaderView(headerFrame, null, false);

        FrameLayout footerFrame = new FrameLayout(context);
        mListFooterLoading = new LoadingLayout(context, false);
        mListFooterLoading.setVisibility(GONE);
        footerFrame.addView(mListFooterLoading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mListFooterLoading.getContentSize()));
        listView.addFooterView(footerFrame, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void onRefreshing() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no items the frames have no rows to sit beside, so the base's own refresh display
        // is used. Because headers were added before any adapter was set, getAdapter returns a
        // wrapper, and its isEmpty reports on the wrapped items only.
        if (adapter == null || adapter.isEmpty()) {
            super.onRefreshing();
            return;
        }
        // The choice between the two frames is made from the same flag as the scroll target below,
        // so the visible spinner and the selected row are always at the same end.
        LoadingLayout loading = isRefreshingFromStart() ? mListHeaderLoading : mListFooterLoading;
        loading.setVisibility(VISIBLE);
        loading.refreshing();
        // Moves the base's own pull offset back to rest, because the spinner now lives inside the
        // list.
        smoothScrollTo(0);
        // The wrapper's count includes the header and footer rows. With 10 items the count is 12,
        // so the footer is at position 11 and the header at 0.
        listView.setSelection(isRefreshingFromStart() ? 0 : adapter.getCount() - 1);
    }

    @Override
    protected void onReset() {
        // Both frames collapse back to zero height, whichever end was refreshing.
        mListHeaderLoading.setVisibility(GONE);
        mListFooterLoading.setVisibility(GONE);
    }
}
