/*
 * Binds a single image loaded from the item's URL, which opens its target URL when tapped if one
 * is set.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.text.TextUtils;
import android.view.View;

import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.AdaptiveImageView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.ImageItem;
import com.lorbefen.mall.nav.Nav;

@HomeDef(layoutId = R.layout.component_image, styleDef = @StyleDef(style = "image"))
public class Image extends HomeHolder<ImageItem> {
	@ViewInject(R.id.image)
	private AdaptiveImageView image;


	@Override
	protected void initListener() {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// data is read at click time, so the tap follows the latest bound item; an empty
				// URL makes the tap do nothing.
				if (!TextUtils.isEmpty(data.getValue().getTargetUrl()))
					Nav.from(mContext).toUri(data.getValue().getTargetUrl());
			}
		});

	}

	@Override
	public void setData(HomeItemDTO jsonObject) {
	    super.setData(jsonObject);
		// The placeholder replaces any image left from a previous bind while the new one loads.
		image.setImageResource(R.drawable.loading_default_img);
		MKImage.getInstance().getImage(data.getValue().getImageUrl(), null, image);

	}


}
