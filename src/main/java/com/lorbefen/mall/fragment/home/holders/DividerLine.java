/*
 * Binds a divider row that is either a solid one-pixel gray line or a dashed two-dp line. The
 * row's padding and background color come from the item. Both styles map to this holder through
 * its HomeDef annotation.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.DividerLineValue;
import com.lorbefen.mall.fragment.home.model.DividerLineValue2;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;

@HomeDef(layoutId = R.layout.component_dividerline, styleDef = {@StyleDef(style = "dividerLine", styleType = "solid"), @StyleDef(style = "dividerLine", styleType = "dashed")})
public class DividerLine extends HomeHolder<DividerLineValue2> {

	
	@ViewInject(R.id.divierline)
	View dividerLine;


	@Override
	protected void initListener() {

	}


	@Override
	public void setData(HomeItemDTO jsonObject) {
		super.setData(jsonObject);
		
		DividerLineValue value = data.getValue();
		String type = value.getType();
		// A missing type means solid, and any value other than "dashed" is also drawn solid.
		if (TextUtils.isEmpty(type))
			type = "solid";

		int topPadding = value.getTopPadding();
		int bottomPadding = value.getBottomPadding();
		int leftPadding = value.getLeftPadding();
		int rightPadding = value.getRightPadding();
		String bgColor = value.getBgColor();
		// Only strings starting with "#" are parsed; named colors or other text go straight to
		// white.
		if (TextUtils.isEmpty(bgColor) || !bgColor.startsWith("#")) {
			bgColor = "#ffffff";
		}
		// Paddings are halved and then converted from dp, so a topPadding of 30 gives 15dp;
		// integer division turns 1 into 0.
		mView.setPadding(leftPadding == 0 ? 0 : AndroidUtil.dpToPx(leftPadding / 2, mContext), AndroidUtil.dpToPx(topPadding / 2, mContext), rightPadding == 0 ? 0 : AndroidUtil.dpToPx(rightPadding / 2, mContext), AndroidUtil.dpToPx(bottomPadding / 2, mContext));

		int color;
		try {
			color = Color.parseColor(bgColor);
		} catch (IllegalArgumentException e) {
			color = Color.WHITE;
		}
		mView.setBackgroundColor(color);
		if (type.equals("dashed")) {
			dividerLine.setBackgroundResource(R.drawable.component_dividerline);
			// The dashed look comes from the drawable resource and is 2dp tall, while the solid
			// line is exactly one physical pixel, because COMPLEX_UNIT_PX returns its value
			// unscaled.
			dividerLine.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
		} else {
			dividerLine.setBackgroundColor(mContext.getResources().getColor(R.color.default_separate_gray));
			dividerLine.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, mContext.getResources().getDisplayMetrics());
		}
	}
}
