/*
 * On each draw, paints a grey rounded track over the padded area, then a themeColor rounded bar on
 * top whose width is progress/max of the track. setMax and setProgress only store the value and
 * invalidate, so they may be called in either order.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbefen.mall.R;

/**
 * Horizontal rounded bar showing progress out of max, e.g. the entries sold of a lottery round.
 */
public class Progress extends View {
    private static final int TRACK_COLOR = 0xFFE1E1E1;

    private int mMax = 100;
    private int mProgress = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A corner radius of half the height gives fully round ends.
        float radius = height / 2;
        float left = getPaddingLeft();
        float top = getPaddingTop();

        mPaint.setColor(TRACK_COLOR);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The filled part is clamped to 0..max; a max of 0 or less draws no fill.
        if (mMax > 0 && mProgress > 0) {
            // The float cast keeps 30/120 from becoming 0: progress 30 of max 120 gives a ratio of
            // 0.25, so a 400px track gets a 100px fill, and progress above max fills the whole
            // track.
            float ratio = Math.min(1f, (float) mProgress / mMax);
            mPaint.setColor(getResources().getColor(R.color.themeColor));
            mRect.set(left, top, left + width * ratio, top + height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
