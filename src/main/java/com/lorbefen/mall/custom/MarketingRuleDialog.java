/*
 * Builds its whole view in the constructor: dialog_marketing_rule is inflated, initView fills the
 * icon, title, content and confirm button, and initPop sets the content and sizes the window.
 * After that, the caller may change the button text and set a listener before showing the dialog.
 * The confirm button calls the listener if one is set, then always dismisses.
 */
package com.lorbefen.mall.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * Centered dialog with an optional icon, a title, a caller-supplied content view and one
 * confirm button; used for the service and tax explanations and the real-name alarm.
 */
public class MarketingRuleDialog extends Dialog {

    /**
     * Kept only to read the display metrics for the window width.
     */
    private Context context;
    private View mLayout;
    private TextView mConfirm;

    private OnConfirmListener listener;

    public MarketingRuleDialog(Context context, String title, View content) {
        this(context, title, content, 0);
    }

    public MarketingRuleDialog(Context context, String title, View content, int iconRes) {
        super(context, R.style.DialogConfirm);
        this.context = context;
        mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_marketing_rule, null);
        initView(title, content, iconRes);
        initPop();
    }

    private void initView(String title, View content, int iconRes) {
        ImageView icon = (ImageView) mLayout.findViewById(R.id.icon);
        // The icon shows only when a drawable id is given.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) mLayout.findViewById(R.id.title);
        titleView.setText(title);
        // An empty or null title hides the title view instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.content);
        // A null content leaves the container empty; a content view that already has a parent
        // makes addView throw.
        if (content != null) {
            container.addView(content);
        }

        mConfirm = (TextView) mLayout.findViewById(R.id.ok);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and may be set at any time before the click.
                if (null != listener) {
                    listener.onConfirmOk();
                }
                dismiss();
            }
        });
    }

    private void initPop() {
        setContentView(mLayout);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fixed 300dp width in pixels, e.g. 900px at density 3; the height wraps the content.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Touching outside also closes the dialog, and the listener is not called.
        setCanceledOnTouchOutside(true);
    }

    public void setConfirmText(String text) {
        mConfirm.setText(text);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirmOk();
    }
}
