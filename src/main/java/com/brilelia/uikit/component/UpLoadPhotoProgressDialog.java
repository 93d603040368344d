/*
 * Builds its whole layout in code in the constructor: a centred vertical column with a spinner
 * above a single white 14sp text line, with 20dp padding on a rounded, mostly opaque black panel.
 * The window's own background is made transparent, so only the rounded panel shows around the
 * content. setText is the only way to change the line, which stays empty until it is first set.
 */
package com.brilelia.uikit.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark dialog with a spinner and a line of text telling how a photo upload is going.
 */
public class UpLoadPhotoProgressDialog extends Dialog {

    private final TextView mTextView;

    public UpLoadPhotoProgressDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        // The panel's dark colour and 8dp rounded corners come from this drawable, not from the
        // window.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12dp gap separates the text from the spinner above it.
        textParams.topMargin = dp(12);
        root.addView(mTextView, textParams);

        setContentView(root);
        // Without this, the default dialog window background would show as a frame around the
        // rounded panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Converts dp to whole pixels with the screen density, e.g. 20dp at density 2.0 gives 40px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
