/*
 * Each bind decodes the coupon_lines drawable and tiles it to screen width for the top stripe. It
 * then shows the name, the date part of start and end time, the look chosen by status, the value
 * from the "quota" property and the condition text. Status is adapter-wide, and setStatus does not
 * redraw: rows pick up the new value on their next bind.
 */
package com.lorbefen.mall.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

/**
 * Adapter of the "my coupons" list (layout item_coupon_list). The status of the tab shown (30
 * unused, 50 used, 60 expired) chooses the look: unused coupons get the normal header and logo,
 * the others the gray, unusable ones.
 */
public class MKCouponAdapter extends ListRowAdapter<MKCoupon, MKCouponAdapter.ViewHolder> {

	/**
	 * One value for all rows, compared with MKCoupon.STATUS_UNUSED; any other value gets the gray
	 * look.
	 */
	private int status;

	public MKCouponAdapter(Activity activity, List<MKCoupon> list, int status) {
		super(activity, list, R.layout.item_coupon_list);
		this.status = status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected ViewHolder newHolder() {
		return new ViewHolder();
	}

	@Override
	protected void bind(ViewHolder holder, MKCoupon coupon) {

		Bitmap stripe = BitmapFactory.decodeResource(context.getResources(), R.drawable.coupon_lines);
		holder.stripeView.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(context), stripe));

		holder.conditionView.setText(TextUtils.isEmpty(coupon.getName()) ? "" : coupon.getName());
		// Both times must be present. If either is missing the date text is cleared, so a recycled
		// row shows no old date.
		if (coupon.getStart_time() != null && coupon.getEnd_time() != null) {
			// split(" ")[0] keeps the text before the first space and drops the time of day; a
			// value with no space is kept whole.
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
				// TextUtils.equals accepts a null name. Every property named quota is written in
				// turn, so the last one wins.
				if (TextUtils.equals("quota", property.getName())) {
					holder.valueView.setText(NumberUtil.getFormatPrice(property.getValue()));
				}
			}
		}

		// Missing content still shows the label, with nothing after it.
		holder.scopeView.setText("使用条件：" + (TextUtils.isEmpty(coupon.getContent()) ? "" : coupon.getContent()));
	}

	static class ViewHolder {
		@ViewInject(R.id.coupon_name_layout) FrameLayout nameLayout;
		@ViewInject(R.id.coupon_condition) TextView conditionView;
		@ViewInject(R.id.coupon_date) TextView dateView;
		@ViewInject(R.id.coupon_use_scope) TextView scopeView;
		@ViewInject(R.id.coupon_value) TextView valueView;
		@ViewInject(R.id.yang_logo_image) ImageView logoView;
		@ViewInject(R.id.coupon_top_stripe) ImageView stripeView;
	}
}
