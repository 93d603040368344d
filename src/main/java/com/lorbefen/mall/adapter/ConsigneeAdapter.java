/*
 * Binds each MKConsignee to a row through ListRowAdapter. bind only writes view state and attaches
 * no listeners, so taps are handled by whoever owns the list.
 */
package com.lorbefen.mall.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;

import java.util.List;

/**
 * Rows of the address list (layout item_consignee): name and phone, the region with the detail
 * address, a "default" mark for the default address and a check mark for the address the caller
 * currently uses.
 */
public class ConsigneeAdapter extends ListRowAdapter<MKConsignee, ConsigneeAdapter.ViewHolder> {

	public ConsigneeAdapter(Activity activity, List<MKConsignee> list) {
		super(activity, list, R.layout.item_consignee);
	}

	@Override
	protected ViewHolder newHolder() {
		return new ViewHolder();
	}

	@Override
	protected void bind(ViewHolder holder, MKConsignee consignee) {
		holder.namePhone.setText(consignee.getConsignee() + "  " + consignee.getMobile());
		// The parts are joined with no separator. text turns a missing part into an empty string,
		// so a null town is simply skipped instead of printing "null".
		holder.address.setText(text(consignee.getProvince()) + text(consignee.getCity()) + text(consignee.getArea())
				+ text(consignee.getTown()) + text(consignee.getAddress()));
		// The default mark is GONE when absent, while the selection mark below is only INVISIBLE.
		// It keeps its space, so the row layout does not shift when selection changes.
		holder.defaultMark.setVisibility(consignee.getIs_default() ? View.VISIBLE : View.GONE);
		holder.selectMark.setVisibility(consignee.isIs_selected() ? View.VISIBLE : View.INVISIBLE);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		@ViewInject(R.id.address_manage_name_phone) TextView namePhone;
		@ViewInject(R.id.address_manage_city) TextView address;
		@ViewInject(R.id.address_default) View defaultMark;
		@ViewInject(R.id.address_manage_select) View selectMark;
	}
}
