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
import android.widget.TextView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

/**
 * Adapter of the "my coupons" list (layout item_coupon_list). The status of the tab shown (30
 * unused, 50 used, 60 expired) chooses the look: unused coupons get the normal header and logo,
 * the others the gray, unusable ones.
 */
public class MKCouponAdapter extends BaseAdapter {

	private Activity activity;
	private List<MKCoupon> list;
	private int status;

	public MKCouponAdapter(Activity activity, List<MKCoupon> list, int status) {
		this.activity = activity;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_coupon_list, parent, false);
			holder = new ViewHolder();
			holder.valueView = (TextView) convertView.findViewById(R.id.coupon_value);
			holder.conditionView = (TextView) convertView.findViewById(R.id.coupon_condition);
			holder.dateView = (TextView) convertView.findViewById(R.id.coupon_date);
			holder.scopeView = (TextView) convertView.findViewById(R.id.coupon_use_scope);
			holder.logoView = (ImageView) convertView.findViewById(R.id.yang_logo_image);
			holder.nameLayout = (FrameLayout) convertView.findViewById(R.id.coupon_name_layout);
			holder.stripeView = (ImageView) convertView.findViewById(R.id.coupon_top_stripe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKCoupon coupon = list.get(position);

		Bitmap stripe = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coupon_lines);
		holder.stripeView.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(activity), stripe));

		holder.conditionView.setText(TextUtils.isEmpty(coupon.getName()) ? "" : coupon.getName());
		if (coupon.getStart_time() != null && coupon.getEnd_time() != null) {
			holder.dateView.setText("使用时间 : " + coupon.getStart_time().split(" ")[0] + " ~ " + coupon.getEnd_time().split(" ")[0]);
		} else {
			holder.dateView.setText("");
		}

		if (status == MKCoupon.STATUS_UNUSED) {
			holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_top_corner);
			holder.logoView.setImageResource(R.drawable.yang_logo_unselect);
		} else {
			holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_gray_top_corner);
			holder.logoView.setImageResource(R.drawable.yang_logo_unusable);
		}

		// the "quota" property holds the coupon value in cents
		holder.valueView.setText("");
		if (coupon.getProperty_list() != null) {
			for (MKProperty property : coupon.getProperty_list()) {
				if (TextUtils.equals("quota", property.getName())) {
					holder.valueView.setText(NumberUtil.getFormatPrice(property.getValue()));
				}
			}
		}

		holder.scopeView.setText("使用条件：" + (TextUtils.isEmpty(coupon.getContent()) ? "" : coupon.getContent()));
		return convertView;
	}

	private static class ViewHolder {
		TextView conditionView;
		TextView dateView;
		TextView scopeView;
		TextView valueView;
		ImageView logoView;
		FrameLayout nameLayout;
		ImageView stripeView;
	}
}
