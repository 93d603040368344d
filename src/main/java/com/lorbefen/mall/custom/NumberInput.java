/*
 * Quantity stepper with minus and plus buttons around an editable number. Bounds and step come
 * from XML attributes, and the views are inflated in onFinishInflate, which onMeasure and setNum
 * depend on. Every change, whether from a button, setNum or typing, goes through the text watcher,
 * which clamps the value, marks a button selected at its limit, stores mNum and tells the
 * listener.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

public class NumberInput extends LinearLayout {
    private int mMaxNum = Integer.MAX_VALUE;
    private int mMinNum = 0;
    private int mInterval = 1;

    private TextView mTvLess;
    private TextView mTvMore;
    private EditText mEtInput;

    private volatile int mNum = 0;

    private OnInputNumChangedListener listener;

    public NumberInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indexes 0, 1 and 2 are step, minimum and maximum, defaulting to 1, 0 and
        // Integer.MAX_VALUE; the value starts at the minimum.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberInput);
        mMaxNum = ta.getInt(2, Integer.MAX_VALUE);
        mMinNum = ta.getInt(1, 0);
        mInterval = ta.getInt(0, 1);
        mNum = mMinNum;
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Each button's width equals the bar's height, its height is 2 px less, and its text is a
        // fifth of the height: a 100 px bar gives 100 by 98 buttons with 20 px text.
        LayoutParams params = new LayoutParams(height, height - 2);
        mTvLess.setLayoutParams(params);
        mTvMore.setLayoutParams(params);
        mTvLess.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 5f);
        mTvMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = inflate(getContext(), R.layout.widget_number_input, this);
        mTvLess = (TextView) view.findViewById(R.id.less);
        mTvMore = (TextView) view.findViewById(R.id.more);
        mEtInput = (EditText) view.findViewById(R.id.input);
        mEtInput.setHint(String.valueOf(mNum));
        mEtInput.clearFocus();
        mTvLess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.clearFocus();
                // A selected button means the watcher found the value at that limit, so the tap is
                // ignored; otherwise 3 with step 2 becomes 1, and the watcher clamps the result.
                if (!v.isSelected()) {
                    mEtInput.setText(String.valueOf(mNum - mInterval));
                }
            }
        });
        mTvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.clearFocus();
                if (!v.isSelected()) {
                    mEtInput.setText(String.valueOf(mNum + mInterval));
                }
            }
        });

        //文本变化后校正数量
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing s inside afterTextChanged runs this watcher again on the new text, so
                // each replace below is checked once more and ends in the normal path that updates
                // the buttons and the listener.
                if (TextUtils.isEmpty(s)) {
                    s.replace(0, s.length(), String.valueOf(mNum = mMinNum));
                    return;
                }
                // Drops one leading zero, e.g. 05 becomes 5, while a lone 0 stays.
                if (s.length() > 1 && s.toString().startsWith("0")) {
                    s.delete(0, 1);
                }

                int num;
                try {
                    num = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // Text that isn't a valid int, such as a number past its range, is treated as
                    // too large.
                    s.replace(0, s.length(), String.valueOf(mNum = mMaxNum));
                    return;
                }
                // A value above the maximum, e.g. 7 with a maximum of 5, becomes 5; the rerun then
                // marks plus as selected and reports 5.
                if (num > mMaxNum) {
                    s.replace(0, s.length(), String.valueOf(mNum = mMaxNum));
                    return;
                } else {
                    mTvMore.setSelected(num >= mMaxNum);
                }

                if ((num = Integer.parseInt(s.toString())) < mMinNum) {
                    s.replace(0, s.length(), String.valueOf(mNum = mMinNum));
                    return;
                } else {
                    mTvLess.setSelected(num <= mMinNum);
                }

                // Reached only for a value within the bounds; the listener gets it after mNum is
                // stored.
                mNum = num;
                if (null != listener) {
                    listener.onInputNumChanged(mNum);
                }
            }
        });
    }

    public int getNum() {
        return mNum;
    }

    /**
     * mNum is set first, then setText runs the watcher, which may clamp the value and notify the
     * listener.
     */
    public void setNum(int num) {
        this.mNum = num;
        mEtInput.setText(String.valueOf(num));
    }

    public int getMaxNum() {
        return mMaxNum;
    }

    /**
     * Reapplies the current value so that the watcher clamps it to the new bound.
     */
    public void setMaxNum(int maxNum) {
        this.mMaxNum = maxNum;
        setNum(mNum);
    }

    public int getMinNum() {
        return mMinNum;
    }

    public void setMinNum(int minNum) {
        this.mMinNum = minNum;
        setNum(mNum);
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public OnInputNumChangedListener getListener() {
        return listener;
    }

    public void setListener(OnInputNumChangedListener listener) {
        this.listener = listener;
    }

    public interface OnInputNumChangedListener {
        void onInputNumChanged(int num);
    }
}
