package com.lorbefen.mall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.R;

import java.util.List;

/**
 * Rows of the address list (layout item_consignee): name and phone, the region with the detail
 * address, a "default" mark for the default address and a check mark for the address the caller
 * currently uses.
 */
public class ConsigneeAdapter extends BaseAdapter {

	private Activity activity;
	private List<MKConsignee> list;

	public ConsigneeAdapter(Activity activity, List<MKConsignee> list) {
		this.activity = activity;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_consignee, parent, false);
			holder = new ViewHolder();
			holder.namePhone = (TextView) convertView.findViewById(R.id.address_manage_name_phone);
			holder.address = (TextView) convertView.findViewById(R.id.address_manage_city);
			holder.defaultMark = convertView.findViewById(R.id.address_default);
			holder.selectMark = convertView.findViewById(R.id.address_manage_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKConsignee consignee = list.get(position);
		holder.namePhone.setText(consignee.getConsignee() + "  " + consignee.getMobile());
		holder.address.setText(text(consignee.getProvince()) + text(consignee.getCity()) + text(consignee.getArea())
				+ text(consignee.getTown()) + text(consignee.getAddress()));
		holder.defaultMark.setVisibility(consignee.getIs_default() ? View.VISIBLE : View.GONE);
		holder.selectMark.setVisibility(consignee.isIs_selected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static class ViewHolder {
		TextView namePhone;
		TextView address;
		View defaultMark;
		View selectMark;
	}
}
