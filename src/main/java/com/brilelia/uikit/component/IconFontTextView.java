/*
 * A TextView subclass with only the two-argument constructor, the one XML inflation calls, which
 * passes context and attributes straight to TextView.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView meant to show icon-font glyphs. No font asset ships with the app, so it keeps the
 * default typeface.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
