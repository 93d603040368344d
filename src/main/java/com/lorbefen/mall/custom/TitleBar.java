/*
 * Inflates custom_titlebar into itself, finds the left slot, the title and the right slot, then
 * applies the XML attributes: texts, drawables, background and slot visibility. A click on the
 * left slot goes to the left listener or, without one, to the hosting activity's back handling. A
 * click on the right slot does nothing unless a right listener is set. The public setters change
 * texts, show or hide slots and set listeners at any time after construction.
 */
package com.lorbefen.mall.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * Title bar with a left (back) slot, a centered title and a right action slot, inflated from
 * custom_titlebar and configured by the TitleBar styleable attributes.
 */
public class TitleBar extends RelativeLayout {

    /**
     * Clicks are caught on these whole slot layouts, not only on the text views inside them.
     */
    private View mLeftLayout;
    private View mRightLayout;
    private TextView mLeftView;
    private TextView mTitleView;
    private TextView mRightView;

    private OnLeftClickListener mOnLeftClickListener;
    private OnRightClickListener mOnRightClickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_titlebar, this);
        mLeftLayout = findViewById(R.id.title_bar_left);
        mLeftView = (TextView) findViewById(R.id.title_bar_left_default);
        mTitleView = (TextView) findViewById(R.id.title_bar_center_default);
        mRightLayout = findViewById(R.id.title_bar_right);
        mRightView = (TextView) findViewById(R.id.title_bar_right_default);

        // A missing attribute gives a null text, which shows as empty, or a null drawable, which
        // setDrawable skips.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleView.setText(ta.getString(R.styleable.TitleBar_title));
        setDrawable(mTitleView, ta.getDrawable(R.styleable.TitleBar_title_img), false);
        mLeftView.setText(ta.getString(R.styleable.TitleBar_left_text));
        setDrawable(mLeftView, ta.getDrawable(R.styleable.TitleBar_left_img), false);
        mRightView.setText(ta.getString(R.styleable.TitleBar_right_text));
        setDrawable(mRightView, ta.getDrawable(R.styleable.TitleBar_right_img), true);
        Drawable background = ta.getDrawable(R.styleable.TitleBar_title_bg);
        if (background != null) {
            // Only a given title_bg replaces the background; otherwise a background set on the
            // view in the layout is kept.
            setBackground(background);
        }
        // The left (back) slot shows unless turned off; the right slot only when turned on.
        mLeftLayout.setVisibility(ta.getBoolean(R.styleable.TitleBar_isShowLeft, true) ? View.VISIBLE : View.GONE);
        mRightLayout.setVisibility(ta.getBoolean(R.styleable.TitleBar_isShowRight, false) ? View.VISIBLE : View.GONE);
        // The TypedArray must be recycled after its last read and must not be read afterwards.
        ta.recycle();

        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the left slot acts as back for the hosting activity.
                if (mOnLeftClickListener != null) {
                    mOnLeftClickListener.onLeftClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightClickListener != null) {
                    mOnRightClickListener.onRightClick();
                }
            }
        });
    }

    /**
     * Puts the drawable at its intrinsic size on the left of the text, or on the right when right
     * is true; a null drawable leaves any existing one in place.
     */
    private static void setDrawable(TextView view, Drawable drawable, boolean right) {
        if (drawable != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(right ? null : drawable, null, right ? drawable : null, null);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setRightText(String text) {
        mRightView.setText(text);
    }

    public String getRightText() {
        // Reads the text on screen, which is either right_text from XML or the last setRightText.
        return mRightView.getText().toString();
    }

    /**
     * Overrides the isShowRight attribute; the slot starts hidden unless that attribute is true.
     */
    public void showRight() {
        mRightLayout.setVisibility(View.VISIBLE);
    }

    public void hideRight() {
        mRightLayout.setVisibility(View.GONE);
    }

    public void hideLeft() {
        mLeftLayout.setVisibility(View.GONE);
    }

    /**
     * A listener here replaces the default back action of the left slot, and passing null brings
     * that action back.
     */
    public void setOnLeftClickListener(OnLeftClickListener listener) {
        mOnLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        mOnRightClickListener = listener;
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }
}
