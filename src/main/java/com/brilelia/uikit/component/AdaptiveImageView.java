/*
 * Measures itself so that its height follows the drawable's aspect ratio at the width it is given,
 * falling back to ImageView's own measuring when no ratio can be taken.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by the aspect ratio of the image it shows, so a
 * full-width picture is never cropped or letter-boxed.
 */
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no drawable, an unbounded width, or a drawable without an intrinsic size, there is
        // nothing to scale by.
        if (drawable == null || widthMode == MeasureSpec.UNSPECIFIED
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // Padding comes off before scaling and goes back on after: width 400 with no padding and a
        // 200x100 drawable gives height 200.
        int height = Math.round(contentWidth * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())
                + getPaddingTop() + getPaddingBottom();
        // resolveSize still lets an EXACTLY height spec win, and caps the height at an AT_MOST
        // size.
        setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec));
    }
}
