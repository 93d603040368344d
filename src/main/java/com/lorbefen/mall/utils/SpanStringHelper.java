/*
 * Colours the tail of a spannable text.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Small helpers for styled text.
 */
public class SpanStringHelper {

    /**
     * Colours the text from start to its end with the colour resource colorRes.
     */
    public static CharSequence buildColorString(Context context, SpannableString spannableString, int colorRes, int start) {
        // Sets the span on the passed object itself. Start 4 of a 10-character text colours
        // characters 4 to 9, and text later inserted at either end stays plain.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
