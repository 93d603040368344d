/*
 * Shows the coupons passed in the intent and returns the user's choice to the caller. Tapping an
 * unselected coupon marks it and finishes at once with its position and the whole list, while
 * tapping a selected one only clears its mark. A code typed into the SearchPop is exchanged
 * through MKUserCenter, then checked against the order items. A coupon that turns out to be usable
 * is added to the top of the list. Back and the title bar's left button both end through
 * onLeftClick.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKCouponAvailableResponse;
import com.brilelia.lib.business.user.coupon.MKExchangeCouponResponse;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CouponAdapter;
import com.lorbefen.mall.custom.SearchPop;
import com.lorbefen.mall.custom.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponActivity extends BaseFragmentActivity implements TitleBar.OnLeftClickListener{
	private SearchPop pop;
	private ListView listView;
	private CouponAdapter adapter;
	private TitleBar titleBar;
	//未使用优惠券
	private static final int UNUSE_COUPON = 30;
	private static final String TAG = "CouponActivity";
	/**
	 * Read from the "coupon_list" extra. Selection is kept as a flag on each coupon, and the list
	 * itself is sent back in the result.
	 */
	ArrayList<MKCoupon> couponList;
	/**
	 * The cart orders used to test whether a newly exchanged coupon fits the current order.
	 */
	private ArrayList<MKCartOrder> order_item_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initView();
	}

	private void initView() {
		couponList = (ArrayList<MKCoupon>) getIntent().getSerializableExtra("coupon_list");
		order_item_list = (ArrayList<MKCartOrder>) getIntent().getSerializableExtra("order_item_list");
		listView = (ListView) findViewById(R.id.coupon_list);
		adapter = new CouponAdapter(this, couponList, UNUSE_COUPON);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
					position, long id) {
				// The click position is checked against couponList before indexing, and an
				// out-of-range tap is only logged.
				if(position >=0 && position < couponList.size()){
					MKCoupon coupon = couponList.get(position);
					if(coupon.isSelect()){
						coupon.setSelect(false);
						adapter.notifyDataSetChanged();
					}else {
						coupon.setSelect(true);
						setResult(position, couponList);
					}
				}else{
					Log.e(TAG, "点击优惠券position出错");
				}
			}
		});
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setOnLeftClickListener(this);
		/**
		 * 兑换码
		 */
		pop = new SearchPop(this);
		pop.setListener(new SearchPop.OnExchangeClickListener() {
			@Override
			public void OnExchangeClick(String coupon_code) {
				exchangeCoupon(coupon_code);
			}
		});
		ViewGroup container = (ViewGroup) findViewById(R.id.input_container);
		container.addView(pop.getContentView());
		showCouponView(couponList);
	}

	/**
	 * 返回所选的优惠券
	 */
	private void setResult(int position, ArrayList<MKCoupon> couponList) {
		// Private overload that always returns RESULT_OK. The caller reads the chosen index from
		// "position", which onLeftClick sets to -1 when nothing is chosen. The caller's
		// "seller_id" extra is echoed back unchanged.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("coupon_list", couponList);
		intent.putExtra("seller_id", getIntent().getStringExtra("seller_id"));
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * 兑换优惠券
	 */
	private void exchangeCoupon(String coupon_code) {
		// Exchanges the code, then passes the returned coupon uid to checkCoupon. Loading is
		// cleared on every outcome before the next request starts.
		showLoading(false);
		MKUserCenter.exchangeCoupon(coupon_code, new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject mkBaseObject) {
				hideLoading();
				MKExchangeCouponResponse response = (MKExchangeCouponResponse) mkBaseObject;
				String coupon_uid = response.getData().getCoupon_uid();
				checkCoupon(coupon_uid);
			}

			@Override
			public void onFail(MKBaseObject mkBaseObject) {
				hideLoading();
				UIUtil.toast(CouponActivity.this, mkBaseObject.getMsg());
			}

			@Override
			public void onError() {
				hideLoading();
				UIUtil.toast(CouponActivity.this, "网络连接异常");
			}
		});
	}

	/**
	 * 判断兑换的优惠券是否可用
	 */
	private void checkCoupon(String coupon_uid) {
		// A coupon that is exchanged but unusable for this order still belongs to the user, so the
		// user only sees a toast saying where to find it.
		showLoading(false);
		MKUserCenter.couponIsAvailable(order_item_list, coupon_uid, new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject mkBaseObject) {
				hideLoading();
				MKCouponAvailableResponse response = (MKCouponAvailableResponse)mkBaseObject;
				if(checkData(response)){
					// Only the first available coupon is inserted, at index 0. checkData has
					// already ensured the array is non-empty, so the coupon layout becomes
					// visible.
					MKCoupon mkCoupon = response.getData().getDiscount_info().getAvailable_coupon_list()[0];
					adapter.add(0,mkCoupon);
					showCouponView(Arrays.asList(response.getData().getDiscount_info().getAvailable_coupon_list()));
				}else{
					UIUtil.toast(CouponActivity.this,"兑换成功，当前订单不可用，请在个人中心-我的优惠券查看");
				}
			}

			@Override
			public void onFail(MKBaseObject mkBaseObject) {
				hideLoading();
				UIUtil.toast(CouponActivity.this, mkBaseObject.getMsg());
			}

			@Override
			public void onError() {
				hideLoading();
				UIUtil.toast(CouponActivity.this, "网络连接异常");
			}
		});
	}

	/**
	 * 判断优惠券是否可用
	 */
	private boolean checkData(MKCouponAvailableResponse response) {
		// Returns true only when the data, its discount_info and a non-empty available_coupon_list
		// are all present. A null at any level gives false.
		boolean flag = false;
		MKCouponAvailableResponse.Data data = response.getData();
		if(data == null)return flag;
		MKItemDiscountInfo discount_info = data.getDiscount_info();
		if(discount_info == null)return flag;
		MKCoupon[] available_coupon_list = discount_info.getAvailable_coupon_list();
		if(available_coupon_list != null && available_coupon_list.length > 0){
			flag = true;
		}
		return flag;
	}

	/**
	 * An empty or null list shows the "no coupons" layout and hides the list, and any other list
	 * shows the list.
	 */
	private void showCouponView(List<MKCoupon> list) {
		if(list == null || list.size() == 0){
			findViewById(R.id.null_coupon_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.null_coupon_layout).setVisibility(View.GONE);
			findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		onLeftClick();
	}

	@Override
	public void onLeftClick() {
		boolean flag = false;
		for(MKCoupon coupon : couponList){
			flag |= coupon.isSelect();
		}
		if(!flag){
			setResult(-1,couponList);
		}else{
			finish();
		}
	}
}
