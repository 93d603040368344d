/*
 * Draws a row of filled circles, one per page, centred in the view's padded area. The circle at
 * the current index uses the focus colour and the others the unfocused colour. Sizes and colours
 * come from XML attributes at construction. The setters change the count, index or colours later,
 * and each one asks for a redraw. setTotal also asks for a new layout, because the measured width
 * depends on the count. onMeasure and onDraw use the same per-dot slot, radius plus stroke on each
 * side, so the drawn row matches the measured one.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorbefen.mall.R;

/**
 * A row of dots, one per page, with the current page's dot in the focus colour.
 */
public class IndicatorView extends View {

    /**
     * Shared by the fill and stroke passes, so onDraw sets style and colour again before every
     * circle.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStrokeColor;
    private float mStrokeWidth;
    private float mRadius;
    private float mGapMargin;
    private int mTotal;
    private int mIndex;
    private int mFocusColor;
    private int mUnfocusColor;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        mStrokeColor = a.getColor(R.styleable.IndicatorView_uik_strokeColor, Color.TRANSPARENT);
        mStrokeWidth = a.getDimension(R.styleable.IndicatorView_uik_strokeWidth, 0);
        // The defaults scale with density: 3dp radius and 6dp gap, e.g. 9px and 18px at density 3.
        mRadius = a.getDimension(R.styleable.IndicatorView_uik_indicatorRadius, 3 * density);
        mGapMargin = a.getDimension(R.styleable.IndicatorView_uik_gapMargin, 6 * density);
        mTotal = a.getInt(R.styleable.IndicatorView_uik_total, 0);
        mIndex = a.getInt(R.styleable.IndicatorView_uik_index, 0);
        mFocusColor = a.getColor(R.styleable.IndicatorView_uik_focusColor, Color.WHITE);
        mUnfocusColor = a.getColor(R.styleable.IndicatorView_uik_unfocusColor, 0x80FFFFFF);
        a.recycle();
    }

    /**
     * Moves the focus back to the first dot when the old index no longer fits, e.g. index 4 with a
     * new total of 3 becomes 0.
     */
    public void setTotal(int total) {
        mTotal = total;
        if (mIndex >= total) {
            mIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The index is not range-checked. A value outside 0..total-1 leaves every dot in the unfocused
     * colour.
     */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    public void setFocusColor(int color) {
        mFocusColor = color;
        invalidate();
    }

    public void setUnfocusColor(int color) {
        mUnfocusColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot's slot is its diameter plus the stroke on both sides. With radius 3, stroke 0,
        // gap 6 and 4 dots, the width is 4*6 + 3*6 = 42 plus horizontal padding, and the height is
        // 6 plus vertical padding.
        float dot = 2 * (mRadius + mStrokeWidth);
        int width = (int) Math.ceil(mTotal * dot + Math.max(0, mTotal - 1) * mGapMargin)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dot) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages nothing is drawn, which also keeps the (mTotal - 1) gap count below from
        // going negative.
        if (mTotal <= 0) {
            return;
        }
        float dot = 2 * (mRadius + mStrokeWidth);
        float contentWidth = mTotal * dot + (mTotal - 1) * mGapMargin;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row inside the padding. With an inner width of 100 and a content width of
        // 42, the row starts 29px right of the left padding.
        float left = getPaddingLeft() + (innerWidth - contentWidth) / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < mTotal; i++) {
            // Each slot is dot + gap wide, and the circle sits in the slot's centre: with the
            // numbers above, dot i's centre is left + 12*i + 3.
            float cx = left + i * (dot + mGapMargin) + dot / 2f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(i == mIndex ? mFocusColor : mUnfocusColor);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
            // The ring is drawn on the same circle as the fill, after it, so it covers the fill's
            // edge.
            if (mStrokeWidth > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setColor(mStrokeColor);
                canvas.drawCircle(cx, cy, mRadius, mPaint);
            }
        }
    }
}
