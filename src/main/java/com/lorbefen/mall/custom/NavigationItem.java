/*
 * One navigation tab declared in XML: its icon-font glyphs for both states and its label come from
 * styled attributes, the glyph switches with the selected state, and a badge shows a positive
 * count. getTab builds a link from the host string and the view's tag.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.home.MKTab;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;

public class NavigationItem extends RelativeLayout {
    private IconFontTextView iconFont;
    private TextView notify;
    private String selectIconFont;
    private String normalIconFont;
    private String bottomText;

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indexes 0, 1 and 2 hold the selected glyph, the normal glyph and the label;
        // any that are not set read as null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationItem);
        selectIconFont = typedArray.getString(0);
        normalIconFont = typedArray.getString(1);
        bottomText = typedArray.getString(2);
        typedArray.recycle();
        initView();
    }

    @Override
    public void setSelected(boolean selected) {
        this.iconFont.setText(selected ? selectIconFont : normalIconFont);
        super.setSelected(selected);
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.item_navigation, this);
        iconFont = (IconFontTextView) view.findViewById(R.id.iconFont);
        iconFont.setText(normalIconFont);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(bottomText);

        notify = (TextView) view.findViewById(R.id.notify);
        notify.setText(String.valueOf(0));
    }

    public void showNotify() {
        notify.setVisibility(VISIBLE);
    }

    public void hideNotify() {
        notify.setVisibility(GONE);
    }

    /**
     * A count of zero or below hides the badge and resets its text to 0.
     */
    public void notify(int count) {
        if (count > 0) {
            showNotify();
            notify.setText(String.valueOf(count));
        } else {
            hideNotify();
            notify.setText(String.valueOf(0));
        }
    }

    public MKTab getTab() {
        MKTab tab = new MKTab();
        tab.setLink("http://" + getContext().getString(R.string.host) + getTag().toString());
        return tab;
    }
}
