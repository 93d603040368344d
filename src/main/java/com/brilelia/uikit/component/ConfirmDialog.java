/*
 * Builds its whole view in code: a rounded white panel with an optional title, the message, a
 * hairline, and a row of two equal-width buttons split by a one-pixel divider. The window is made
 * transparent so only the rounded panel shows, centred and fixed at 280 dp wide. The listener is
 * read at click time, so it can be set any time before OK is tapped.
 */
package com.brilelia.uikit.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred dialog with an optional title, a message, and cancel / OK buttons. OK tells the
 * listener and closes the dialog; cancel only closes it.
 */
public class ConfirmDialog extends Dialog {

    private OnConfirmListener listener;

    public ConfirmDialog(Context context, String title, String msg) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        root.setBackground(bg);

        // A null or empty title leaves the title row out, and the message then starts at the
        // panel's top edge with its own 24 dp padding.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(0xFF333333);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(16), dp(16), dp(16), 0);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView msgView = new TextView(context);
        msgView.setText(msg);
        msgView.setTextColor(0xFF333333);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(dp(16), dp(24), dp(16), dp(24));
        root.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // Height 1 is in pixels, not dp, so the line stays one pixel thick on every screen.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context, "取消", 0xFF666666);
        TextView ok = button(context, "确定", 0xFFFF5000);
        // Width 0 with weight 1 on both buttons splits the row evenly around the 1 px divider.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(44), 1));
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK still closes the dialog.
                if (listener != null) {
                    listener.onConfirmOk();
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        // A transparent window background lets the rounded corners of bg show instead of the
        // default window frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // dp converts to pixels; at density 2, 280 dp is 560 px.
        lp.width = dp(280);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Tapping outside closes the dialog like cancel, without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Converts dp to whole pixels with rounding: dp(6) at density 1.5 is 9.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }

    public interface OnConfirmListener {
        void onConfirmOk();
    }
}
