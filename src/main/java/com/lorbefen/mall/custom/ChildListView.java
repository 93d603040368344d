/*
 * Overrides only measurement: the parent's height spec is swapped out, while the width spec passes
 * through unchanged.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView nested inside a scrolling parent: it measures all of its rows, so it takes its full
 * height and never scrolls by itself.
 */
public class ChildListView extends ListView {

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The incoming height spec is dropped, so a fixed or match_parent height set in the layout
        // has no effect here.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
