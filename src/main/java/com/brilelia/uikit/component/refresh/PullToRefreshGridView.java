/*
 * Supplies a GridView, built from this element's own attributes, as the refreshable content of
 * PullToRefreshAdapterViewBase.
 */
package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView. The grid takes the GridView attributes (numColumns, spacing ...) of
 * this view's XML element.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The grid is built from the same attributes as this view, so it would otherwise take the
        // same android:id. Clearing it leaves that id on the outer view alone.
        gridView.setId(View.NO_ID);
        return gridView;
    }
}
