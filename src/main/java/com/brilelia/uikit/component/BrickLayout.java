/*
 * Measures and lays out children in wrapped rows. onMeasure and onLayout walk the visible children
 * in the same order with the same margins and gap, so the rows they find agree, and onLayout
 * places children at the sizes onMeasure gave them. Children must carry MarginLayoutParams, which
 * the generate and check overrides make sure of.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.mall.R;

/**
 * Lays its children out like bricks: left to right, wrapping onto a new line when a child no
 * longer fits. uik_brickGap is the space between bricks and between lines; uik_brickMaxLines
 * (when above 0) caps the number of lines, and children past the last line are not shown.
 */
public class BrickLayout extends ViewGroup {

    private int mGap;
    private int mMaxLines;

    public BrickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrickLayout);
        mGap = a.getDimensionPixelSize(R.styleable.BrickLayout_uik_brickGap, 0);
        mMaxLines = a.getInt(R.styleable.BrickLayout_uik_brickMaxLines, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unbounded width no width limit applies, so children stay on one line; otherwise
        // padding is removed and maxWidth is the room left for bricks.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line opens for the first child, or when the gap plus this child would pass
            // maxWidth: with maxWidth 100, gap 10 and widths 40, 40, 40 the line goes 40, then 90,
            // then 140 > 100 wraps the third.
            if (lines == 0 || (lineWidth > 0 && lineWidth + mGap + w > maxWidth)) {
                // Reaching the cap stops the loop, so children after the last line are not
                // measured and add nothing to the size.
                if (mMaxLines > 0 && lines == mMaxLines) {
                    break;
                }
                if (lines > 0) {
                    // The gap goes only between lines; the last line's height is added after the
                    // loop.
                    usedHeight += lineHeight + mGap;
                }
                lines++;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += mGap + w;
                lineHeight = Math.max(lineHeight, h);
            }
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // With no visible children lineHeight stays 0, so the content height is 0.
        usedHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge for bricks, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same test as onMeasure: left is padding plus lineWidth plus one trailing gap, so
            // left + w > maxRight matches lineWidth + gap + w > maxWidth when the view got the
            // width it measured.
            if (!full && lines > 0 && left > getPaddingLeft() && left + w > maxRight) {
                if (mMaxLines > 0 && lines == mMaxLines) {
                    // Once the capped last line overflows, full stays true and every later child
                    // gets an empty frame at 0,0, so it draws nothing.
                    full = true;
                } else {
                    left = getPaddingLeft();
                    top += lineHeight + mGap;
                    lineHeight = 0;
                    lines++;
                }
            }
            if (lines == 0) {
                lines = 1;
            }
            if (full) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            left += w + mGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap_content with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams, so the
        // MarginLayoutParams casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
