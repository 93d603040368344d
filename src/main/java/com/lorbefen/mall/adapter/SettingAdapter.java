package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Setting;

import java.util.List;

/**
 * Rows of the settings list (layout item_setting): icon and title of each Setting.
 */
public class SettingAdapter extends BaseAdapter {

	private Context context;
	private List<Setting> list;

	public SettingAdapter(Context context, List<Setting> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.setting_icon);
			holder.text = (TextView) convertView.findViewById(R.id.setting_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Setting setting = list.get(position);
		holder.icon.setImageResource(setting.getIconRes());
		holder.text.setText(setting.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
