/*
 * Draws coupons as ticket-like rows showing a value, name, valid date range, usage condition,
 * header background and logo. The value comes from the coupon's property named "quota", and the
 * dates are cut to the text before their first space. The status field applies to the whole
 * adapter, is set by the constructor or setStatus, and picks the colours and logo for every row.
 * setStatus does not redraw, so new rows reflect it only on their next bind. The name and the
 * dates are skipped when null, so a recycled row keeps its earlier text for those fields.
 */
package com.lorbefen.mall.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private List<MKCoupon> list;

	/** 上下文 */
	private Activity activity;

	/** 界面显示类型 */
	private int status = 0;

	/**
	 * Shared by all rows and reassigned on every getView, so it only holds meaning during that
	 * call.
	 */
	private ViewHolder holder;

	public CouponAdapter(Activity activity, List<MKCoupon> list, int status) {
		this.list = list;
		this.activity = activity;
		this.status = status;
	}

	public void setStatus(int status) {
		this.status = status;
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
		final MKCoupon coupon = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_coupon_list, null);
			holder = new ViewHolder();
			holder.valueView = (TextView) convertView.findViewById(R.id.coupon_value);
			holder.conditionView = (TextView) convertView.findViewById(R.id.coupon_condition);
			holder.dateView = (TextView) convertView.findViewById(R.id.coupon_date);
			holder.scopeView = (TextView) convertView.findViewById(R.id.coupon_use_scope);
			holder.logoView = (ImageView) convertView.findViewById(R.id.yang_logo_image);
			holder.couponLayout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
			holder.nameLayout = (FrameLayout) convertView.findViewById(R.id.coupon_name_layout);
			holder.couponCircle = (ImageView) convertView.findViewById(R.id.coupon_top_stripe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 画虚线
		Bitmap stripe = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coupon_lines);
		// The dashed stripe is decoded from resources on every bind and passed, with the screen
		// width, to UIUtil.createRepeater for the top strip.
		holder.couponCircle.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(activity), stripe));

		// 条件
		if (coupon.getName() != null)
			holder.conditionView.setText(TextUtils.isEmpty(coupon.getName()) ? "" : coupon.getName());
		// 起始日期
		if (coupon.getStart_time() != null && coupon.getEnd_time() != null)
			holder.dateView.setText("使用时间 : " + coupon.getStart_time().split(" ")[0] + " ~ " + coupon.getEnd_time().split(" ")[0]);

		// 选项卡前后状态
		if (status == MKCoupon.STATUS_UNUSED) {
			// Only STATUS_UNUSED gets the coloured header and the unselected logo; any other
			// status gets the gray header and the unusable logo. The selection step at the end
			// sets this same layout's background again, so of this step only the logo stays on
			// screen.
			holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_top_corner);
			holder.logoView.setImageResource(R.drawable.yang_logo_unselect);
		} else {
			holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_gray_top_corner);
			holder.logoView.setImageResource(R.drawable.yang_logo_unusable);
		}

		// 遍历优惠券属列表
		for (MKProperty property : coupon.getProperty_list()) {
			// quota属性为优惠券的值
			if (TextUtils.equals("quota", property.getName())) {
				// A coupon with several "quota" properties shows the last one. A coupon with none
				// leaves the value text as the recycled row had it.
				holder.valueView.setText( NumberUtil.getFormatPrice(property.getValue()));
			}
		}

        // A null or empty content leaves just the label.
        holder.scopeView.setText("使用条件："+ (TextUtils.isEmpty(coupon.getContent())?"":coupon.getContent()));

		// 选中项
		if (coupon.isSelect())
			holder.nameLayout.findViewById(R.id.coupon_name_layout).setBackgroundResource(R.drawable.shape_rectangle_dark_yellow_top_corner);
		else
			holder.nameLayout.findViewById(R.id.coupon_name_layout).setBackgroundResource(R.drawable.shape_rectangle_top_corner);
		// findViewById on nameLayout with its own id finds nameLayout itself, so the step above
		// sets the header background: dark yellow when the coupon is selected, the plain one
		// otherwise.
		return convertView;
	}

	/**
	 * Inserts into the caller's list at index i, which must be from 0 to size, and pushes later
	 * coupons down one place before redrawing.
	 */
	public void add(int i, MKCoupon mkCoupon) {
		list.add(i, mkCoupon);
		notifyDataSetChanged();
	}

	/**
	 * Stored in each row's tag so rebinding skips the view lookups.
	 */
	private class ViewHolder {

		/** 条件描述 */
		public TextView conditionView;

		/** 生效日期*/
		public TextView dateView;

		/** 使用范围 */
		public TextView scopeView;

		/** 优惠券价格 */
		public TextView valueView;

		/** logo图标 */
		public ImageView logoView;

		/** 条框布局 */
		public LinearLayout couponLayout;

		/** 金额布局 */
		public FrameLayout nameLayout;

		/** 圆圈虚线 */
		public ImageView couponCircle;

	}

}
