/*
 * Shows a label image beside a ViewFlipper that cycles one line of text per marquee item. Each
 * setData clears the flipper and rebuilds it from the item list. Every line gets its own tap
 * handler that opens the item's target URL, and flipping starts only when there are at least two
 * lines.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.MarqueeItem;
import com.lorbefen.mall.fragment.home.model.MarqueeItem2;
import com.lorbefen.mall.nav.Nav;

/**
 * 跑马灯控件
 */
@HomeDef(styleDef = @StyleDef(style = "marquee"), layoutId = R.layout.component_marquee)
public class Marquee extends HomeHolder<MarqueeItem2> {

    @ViewInject(R.id.flipper)
    ViewFlipper flipper;

    @ViewInject(R.id.image)
    ImageView image;

    /**
     * Nothing to set up here; tap handlers are attached to each line in setData.
     */
    @Override
    protected void initListener() {
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);

        if (data == null || data.getValue()==null) return;

        final MarqueeItem value = data.getValue();
        // The label value is passed to the loader as the image URL.
        MKImage.getInstance().getImage(value.getLabel(),null,image);
        // Cleared on every bind so lines from earlier data do not pile up.
        flipper.removeAllViews();

        if (value.getItemList() != null && value.getItemList().length > 0) {

            for(int i = 0;i<value.getItemList().length;i++){
                TextView tv = new TextView(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTextColor(mContext.getResources().getColor(R.color.default_black));
                tv.setText(value.getItemList()[i].getText());
                tv.setSingleLine();
                flipper.addView(tv,ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Copy of the loop index that the anonymous listener can capture, so each line
                // opens its own item.
                final int finalI = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(mContext).toUri(value.getItemList()[finalI].getTargetUrl());
                    }
                });
            }
            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
            // A single line stays static; flipping needs at least two children.
            if (flipper.getChildCount() > 1)
                flipper.startFlipping();
        }
    }
}
