/*
 * Binds a section title row: title text, an optional description, an arrow shown only when there
 * is a target URL, a configurable background and a colored border. Clicking anywhere on the row
 * opens the target URL through JumpTargetUrlListener.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.JumpTargetUrlListener;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.ComponentTitleData;
import com.lorbefen.mall.fragment.home.model.ComponentTitleData2;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;

@HomeDef(layoutId = R.layout.component_title, styleDef = @StyleDef(style = "componentTitle"))
public class ComponentTitle extends HomeHolder<ComponentTitleData2> {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.description)
    TextView desc;
    @ViewInject(R.id.arrow)
    ImageView arrow;
    @ViewInject(R.id.border)
    View border;

    @Override
    protected void initListener() {
        // At init, data is still null, so this first listener gets an empty URL; setData calls
        // this method again to replace it with the bound item's URL.
        this.mView.setOnClickListener(new JumpTargetUrlListener(mContext, data == null ? "" : (data.getValue() == null ? "" : data.getValue().getTargetUrl())));
    }

    @Override
    public void setData(HomeItemDTO hdo) {
        super.setData(hdo);
        initListener();
        ComponentTitleData value = data.getValue();
        title.setText(value.getTitle() == null ? "" : value.getTitle());
        // The description is hidden when null or empty, not just left blank, so it takes no space.
        desc.setVisibility(TextUtils.isEmpty(value.getDescription()) ? View.GONE : View.VISIBLE);
        desc.setText(value.getDescription() == null ? "" : value.getDescription());
        arrow.setVisibility(TextUtils.isEmpty(value.getTargetUrl()) ? View.GONE : View.VISIBLE);
        try {
            // An empty bgColor falls back to opaque white; a malformed string makes
            // Color.parseColor throw, which the catch below handles.
            mView.setBackgroundColor(TextUtils.isEmpty(value.getBgColor()) ? 0xFFFFFFFF : Color.parseColor(value.getBgColor()));
        } catch (Exception e) {
            mView.findViewById(R.id.component_title).setBackgroundColor(0xFFFFFFFF);//默认设为白色背景
        }
        // The border view's background must be a GradientDrawable defined by the layout, since it
        // is cast directly; setColor recolors its fill and keeps its shape. An empty or
        // unparseable borderColor falls back to the theme color.
        GradientDrawable myGrad = (GradientDrawable) border.getBackground();
        try {
            myGrad.setColor(TextUtils.isEmpty(value.getBorderColor()) ? mContext.getResources().getColor(R.color.themeColor) : Color.parseColor(value.getBorderColor()));
        } catch (Exception e) {
            myGrad.setColor(mContext.getResources().getColor(R.color.themeColor));
        }
    }
}
