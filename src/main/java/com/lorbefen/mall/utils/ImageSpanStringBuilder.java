/*
 * build loads the drawable, sizes it to the TextView's font height while keeping its aspect ratio,
 * and sets it as one ImageSpan over the whole string. setAlignment only affects spans built after
 * it is called.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * Builds a text whose characters are drawn as a picture (a label such as "满减送:"), scaled to the
 * line height of the TextView it goes into.
 */
public class ImageSpanStringBuilder {

    private final Context mContext;
    private int mAlignment = DynamicDrawableSpan.ALIGN_BOTTOM;

    public ImageSpanStringBuilder(Context context) {
        mContext = context;
    }

    /**
     * DynamicDrawableSpan.ALIGN_BOTTOM or ALIGN_BASELINE.
     */
    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    /**
     * The whole text is covered by the picture; the text itself stays for copy and accessibility.
     */
    public CharSequence build(int drawableRes, String text, TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        Drawable drawable = mContext.getResources().getDrawable(drawableRes);
        Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
        // Ascent is negative, so descent minus ascent is the full text height; e.g. ascent -30 and
        // descent 8 give 38 px.
        int height = fontMetrics.descent - fontMetrics.ascent;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Keeps the drawable's aspect ratio, e.g. a 120x40 picture at height 38 becomes 120 * 38 /
        // 40 = 114 wide; a drawable with no intrinsic size is drawn as a height x height square.
        int width = intrinsicWidth > 0 && intrinsicHeight > 0 ? intrinsicWidth * height / intrinsicHeight : height;
        // The span sizes and draws the drawable by these bounds, so they are set before the span
        // is created.
        drawable.setBounds(0, 0, width, height);
        spannableString.setSpan(new ImageSpan(drawable, mAlignment), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
