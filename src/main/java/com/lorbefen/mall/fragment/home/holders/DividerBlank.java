/*
 * Binds a blank spacer row whose background color and height come from the item's value; it has no
 * click behavior.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.AbsListView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.DividerBlankDTO;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;

@HomeDef(layoutId = R.layout.component_divider_blank, styleDef = @StyleDef(style = "dividerBlank"))
public class DividerBlank extends HomeHolder<DividerBlankDTO> {


    @Override
    protected void initListener() {

    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        DividerBlankDTO.Value value = data.getValue();
        String color = value.getBgColor();
        // An empty color, or one that Color.parseColor rejects, falls back to the default
        // separator gray.
        if (!TextUtils.isEmpty(color)) {
            try {
                mView.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                mView.setBackgroundColor(mContext.getResources().getColor(R.color.default_separate_gray));
            }
        } else {
            mView.setBackgroundColor(mContext.getResources().getColor(R.color.default_separate_gray));
        }
        // The height is halved with integer division and taken as dp: 20 gives 10dp and 5 gives
        // 2dp, while zero or a negative value becomes 10, giving 5dp.
        int height = value.getHeight();
        if (height <= 0) {
            height = 10;
        }
        // The width fills the parent, using the LayoutParams type that AbsListView expects for its
        // item views.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height / 2, mContext.getResources().getDisplayMetrics()));
        mView.setLayoutParams(params);
    }
}
