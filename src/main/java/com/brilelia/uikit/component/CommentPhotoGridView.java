/*
 * Measures the grid with an AT_MOST height so large that GridView adds up every row, giving a grid
 * as tall as its content instead of one that scrolls inside its row.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so the photos of a comment show in full inside a
 * scrolling list row.
 */
public class CommentPhotoGridView extends GridView {

    public CommentPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits MeasureSpec leaves for a size, since
        // its top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
