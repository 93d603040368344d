/*
 * A checkbox-like icon-font text view. The checked state shows the checked glyph on a transparent
 * background, and the unchecked state shows the unselect drawable with no text. check() sets the
 * state rather than toggling it, and the constructor applies the state read from XML.
 */
package com.lorbefen.mall.custom.needinflate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;

public class CheckButton extends IconFontTextView {
    /**
     * 是否已经选中
     */
    private boolean mChecked = false;


    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckButton);
        // Index 0 is the first attribute in the CheckButton styleable; without that attribute, the
        // button starts unchecked.
        mChecked = array.getBoolean(0, false);

        check(mChecked);

    }

    public void check(boolean check) {
        mChecked = check;

        if(mChecked) {
            this.setBackgroundColor(getResources().getColor(R.color.transparent));
            this.setText(getResources().getString(R.string.iconFontChecked));
        } else {
            this.setBackgroundResource(R.drawable.unselect);
            this.setText("");
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

}
