/*
 * Binds each Setting's icon resource and title through ListRowAdapter. The rows carry no
 * listeners, so taps are left to the list's item click handling, where item id equals position.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.model.Setting;

import java.util.List;

/**
 * Rows of the settings list (layout item_setting): icon and title of each Setting.
 */
public class SettingAdapter extends ListRowAdapter<Setting, SettingAdapter.ViewHolder> {

	public SettingAdapter(Context context, List<Setting> list) {
		super(context, list, R.layout.item_setting);
	}

	@Override
	protected ViewHolder newHolder() {
		return new ViewHolder();
	}

	@Override
	protected void bind(ViewHolder holder, Setting setting) {
		// Both views are set on every bind, so a recycled row never keeps another setting's icon
		// or title.
		holder.icon.setImageResource(setting.getIconRes());
		holder.text.setText(setting.getTitle());
	}

	static class ViewHolder {
		@ViewInject(R.id.setting_icon) ImageView icon;
		@ViewInject(R.id.setting_text) TextView text;
	}
}
