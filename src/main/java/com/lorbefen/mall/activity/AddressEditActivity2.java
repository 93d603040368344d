/*
 * Form screen that creates a consignee address, or edits the one passed in as the "consignee"
 * extra. onCreate seeds the street components and map point from that consignee, then wires views,
 * listeners and field values in that order. Tapping the area row opens AddressMapActivity, and its
 * result replaces the area and detail fields. Saving checks four fields, sends a create or update
 * through MKConsigneeCenter, may chain a set-default request, and then finishes. isPostData blocks
 * a second submit while a request is in flight.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity2 extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Matched in onActivityResult; it has the same value as the literal 1 passed to
	 * startActivityForResult.
	 */
	private static final int REQUEST_CODE_LL = 1;
	/**
	 * Filled in initData with the edited consignee's four region codes, under the keys
	 * province_code, city_code, area_code and street_code.
	 */
	private Map<String, String> region = new HashMap<>();
	/**
	 * address supplies province, city, district and street, and poiInfo supplies the coordinates
	 * when saving, so both must be set before createOrUpdateConsignee runs.
	 */
	private ReverseGeoCodeResult.AddressComponent address;
	private PoiInfo poiInfo;
	private TitleBar titleBar;
	private TextView areaView;
	private EditText addressEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private TextView save;
	private TextView address_swtich;
	/**
	 * Null means create mode; non-null means the screen edits this consignee.
	 */
	private MKConsignee consignee = null;
	private Dialog deleteAddressDialog;
	private String country_code = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit_2);
		consignee = (MKConsignee) getIntent().getSerializableExtra("consignee");

		// In edit mode the stored values are reused, so the user can save without reopening the
		// map. In create mode address and poiInfo stay null until the map returns a result, which
		// is also the only way the area text gets filled.
		if (consignee != null) {
			if (address == null) // 默认设置街道信息
			{
				address = new ReverseGeoCodeResult.AddressComponent();
				address.province = consignee.getProvince();
				address.city = consignee.getCity();
				address.district = consignee.getArea();
				address.street = consignee.getTown();
			}
			if (poiInfo == null) {
				poiInfo = new PoiInfo();
				poiInfo.location = new LatLng(consignee.getLatitude(), consignee.getLongitude());
			}
		}


		// initData must run after initListener: its setText calls fire the watcher, so a fully
		// filled consignee leaves the save button enabled.
		initView();
		initListener();
		initData();

	}

	private void initView() {
		areaView = (TextView) findViewById(R.id.address_manage_province_text);
		titleBar = (TitleBar) findViewById(R.id.title_address_edit);

		addressEdit = (EditText) findViewById(R.id.address_manage_address);
		nameEdit = (EditText) findViewById(R.id.address_manage_people_text);
		phoneEdit = (EditText) findViewById(R.id.address_manage_phone_text);
		save = (TextView) findViewById(R.id.save);
		address_swtich = (TextView) findViewById(R.id.default_address_switch);
		initDeleteDialog();

		nameEdit.requestFocus(); // 默认焦点在姓名上
	}

	private void initListener() {
		areaView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddressEditActivity2.this, AddressMapActivity.class);
				// The map opens at the edited consignee's stored coordinates. In create mode it
				// opens at the last picked POI location, or with null if nothing has been picked
				// yet.
				i.putExtra("ll", (consignee == null) ? ((poiInfo != null && poiInfo.location != null) ? poiInfo
						.location : null) : new LatLng(consignee.getLatitude(), consignee.getLongitude()));
				startActivityForResult(i, 1);
			}
		});
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set once
		// here from its minimum size.
		final Drawable checkDraw = this.getResources().getDrawable(R.drawable.unselect);
		if (checkDraw != null) {
			checkDraw.setBounds(0, 0, checkDraw.getMinimumWidth(), checkDraw.getMinimumHeight());
		}
		this.findViewById(R.id.default_address_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same drawable moves sides: it shows on the right when the switch is selected
				// and on the left when it is not.
				address_swtich.setSelected(!address_swtich.isSelected());
				address_swtich.setCompoundDrawables(address_swtich.isSelected() ? null : checkDraw, null,
						address_swtich.isSelected() ? checkDraw : null, null);
			}
		});
		this.titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
				deleteAddressDialog.show();
			}
		});
		TextWatcher watcher = new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Save gets this activity as its click listener only while all four fields are
				// non-empty. For example, clearing the phone field removes the listener and turns
				// the button gray again.
				if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText())
						|| TextUtils.isEmpty(areaView.getText()) || TextUtils.isEmpty(addressEdit.getText())) {
					save.setClickable(false);
					save.setOnClickListener(null);
					save.setBackgroundResource(R.drawable.shape_full_gray);
				} else {
					save.setOnClickListener(AddressEditActivity2.this);
					save.setBackgroundResource(R.drawable.shape_ring_full_red);
				}
			}
		};
		nameEdit.addTextChangedListener(watcher);
		phoneEdit.addTextChangedListener(watcher);
		areaView.addTextChangedListener(watcher);
		addressEdit.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Fields are trimmed here, so whitespace-only input that passed the watcher still
			// stops here. Checks run in order: name, phone, area, then detail address.
			if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
				UIUtil.toast(this, "\u6536\u8d27\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				UIUtil.toast(this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(areaView.getText().toString().trim())) {
				UIUtil.toast(this, "\u7701\u5e02\u533a\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
				UIUtil.toast(this, "\u8be6\u7ec6\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (!isPostData) {
				createOrUpdateConsignee();
			}
			break;
		}

	}

	private void initData() {
		if (consignee != null) {
			nameEdit.setText(consignee.getConsignee());
			region.put("province_code", consignee.getProvince_code());
			region.put("city_code", consignee.getCity_code());
			region.put("area_code", consignee.getArea_code());
			region.put("street_code", consignee.getTown_code());

			// The area text has three parts here, while a map result adds the street as a fourth
			// part.
			areaView.setText(consignee.getProvince() + "-" + consignee.getCity() + "-" + consignee.getArea());
			addressEdit.setText(consignee.getAddress());
			phoneEdit.setText(consignee.getMobile());
			titleBar.setTitle("\u7f16\u8f91\u5730\u5740");
			// A consignee that is already the default hides the default switch, so the update
			// path's set-default branch cannot run for it.
			if (consignee.getIs_default())
				findViewById(R.id.default_address_layout).setVisibility(View.GONE);
		} else {
			// In create mode the right title action is blanked and detached, so the delete dialog,
			// which reads consignee, can only open while editing.
			titleBar.setTitle("\u65b0\u5efa\u5730\u5740");
			titleBar.setRightText("");
			titleBar.setOnRightClickListener(null);
		}

	}

	private void initDeleteDialog() {
		if (deleteAddressDialog == null) {
			// The first button cancels the dialog; the second deletes the consignee.
			deleteAddressDialog = new Dialog(this, R.style.dialog_loaing);
			View viewToLoad = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
			((TextView) (viewToLoad.findViewById(R.id.pay_type_label))).setText("\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f");
			deleteAddressDialog.setContentView(viewToLoad);
			deleteAddressDialog.setCancelable(true);
			deleteAddressDialog.setCanceledOnTouchOutside(true);
			Button buttonOne = (Button) deleteAddressDialog.findViewById(R.id.method_one);
			Button buttonTwo = (Button) deleteAddressDialog.findViewById(R.id.method_two);
			buttonOne.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteAddressDialog.cancel();
				}
			});
			buttonTwo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes only this consignee's uid. Success finishes the screen, failure does
					// nothing, and a network error shows a toast.
					MKConsigneeCenter.deleteConsignee(new String[] { consignee.getConsignee_uid() },
							new MKBusinessListener() {

								@Override
								public void onSuccess(MKBaseObject object) {
									finish();
								}

								@Override
								public void onFail(MKBaseObject object) {

								}

								@Override
								public void onError() {
									UIUtil.toast(AddressEditActivity2.this, getString(R.string.http_error));
								}
							});
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results are ignored; a result with RESULT_OK is
		// expected to carry both the "address" and "poi" extras.
		if (REQUEST_CODE_LL == requestCode && RESULT_OK == resultCode) {
			address = data.getParcelableExtra("address");
			poiInfo = data.getParcelableExtra("poi");

			// Setting these texts fires the watcher, so save can become enabled once name and
			// phone are also filled.
			areaView.setText(address.province + "-" + address.city + "-" + address.district + "-" + address.street);
			addressEdit.setText(poiInfo.address);
		}
	}

	/**
	 * Set to true before each request and reset in every callback, including those of the chained
	 * set-default calls.
	 */
	private boolean isPostData;

	/**
	 * 创建或更新地址
	 */
	private void createOrUpdateConsignee() {

		isPostData = true;
		showLoading(false);
		final MKConsignee mkConsignee = new MKConsignee();
		// Copying the uid makes this an update of the existing record rather than a new one.
		if (consignee != null)
			mkConsignee.setConsignee_uid(consignee.getConsignee_uid());
		mkConsignee.setConsignee(nameEdit.getText().toString().trim());
		mkConsignee.setProvince(address.province);
		mkConsignee.setCity(address.city);
		mkConsignee.setArea(address.district);
		mkConsignee.setTown(address.street);
		mkConsignee.setLatitude(poiInfo.location.latitude);
		mkConsignee.setLongitude(poiInfo.location.longitude);

		mkConsignee.setAddress(addressEdit.getText().toString().trim());
		mkConsignee.setMobile(phoneEdit.getText().toString().trim());
		if (consignee == null) {
			MKConsigneeCenter.addConsigneeWithLL(mkConsignee, new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject object) {
					hideLoading();
					isPostData = false;
					MKAddConsigneeResponse response = (MKAddConsigneeResponse) object;
					// The server-assigned uid is written back so the consignee returned to the
					// caller carries it.
					mkConsignee.setConsignee_uid(response.getData().getConsignee_uid());
					// When the default switch is on, a second request runs under its own loading
					// state. Only its success returns the consignee as a result; failure or error
					// just finishes.
					if (address_swtich.isSelected()) {
						showLoading(false);
						isPostData = true;
						MKConsigneeCenter.setDefaultConsignee(response.getData().getConsignee_uid(),
								new MKBusinessListener() {
									@Override
									public void onSuccess(MKBaseObject object) {
										hideLoading();
										isPostData = false;
										setResult(mkConsignee);
										UIUtil.toast(AddressEditActivity2.this, "\u65b0\u5efa\u5730\u5740\u6210\u529f");
									}

									@Override
									public void onFail(MKBaseObject object) {
										hideLoading();
										isPostData = false;
										finish();
									}

									@Override
									public void onError() {
										hideLoading();
										isPostData = false;
										finish();
									}
								});
					} else {
						UIUtil.toast(AddressEditActivity2.this, "\u65b0\u5efa\u5730\u5740\u6210\u529f");
						setResult(mkConsignee);
					}
				}

				@Override
				public void onFail(MKBaseObject object) {
					hideLoading();
					isPostData = false;
					UIUtil.toast(AddressEditActivity2.this, object.getMsg());
				}

				@Override
				public void onError() {
					hideLoading();
					isPostData = false;
					UIUtil.toast(AddressEditActivity2.this, getString(R.string.http_error));
				}
			});
		} else {
			// Every path of the update finishes without setting a result. The set-default call
			// runs only when the consignee was not already the default and the switch is selected.
			MKConsigneeCenter.updateConsigneeByLL(mkConsignee, new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject object) {
					hideLoading();
					if (!consignee.getIs_default() && address_swtich.isSelected()) {
						isPostData = true;
						MKConsigneeCenter.setDefaultConsignee(consignee.getConsignee_uid(), new MKBusinessListener() {
							@Override
							public void onSuccess(MKBaseObject object) {
								isPostData = false;
								finish();
							}

							@Override
							public void onFail(MKBaseObject object) {
								isPostData = false;
								finish();
							}

							@Override
							public void onError() {
								isPostData = false;
								finish();
							}
						});
					} else {
						finish();
						isPostData = false;
					}
				}

				@Override
				public void onFail(MKBaseObject object) {
					hideLoading();
					isPostData = false;
					UIUtil.toast(AddressEditActivity2.this, object.getMsg());
				}

				@Override
				public void onError() {
					hideLoading();
					isPostData = false;
					UIUtil.toast(AddressEditActivity2.this, getString(R.string.http_error));
				}
			});
		}

	}

	/**
	 * Returns the consignee under the "consignee" key with RESULT_OK, the same key
	 * AddressManageActivity uses when it returns a pick.
	 */
	private void setResult(MKConsignee mkConsignee) {
		Intent intent = new Intent();
		intent.putExtra("consignee", mkConsignee);
		setResult(RESULT_OK, intent);
		finish();
	}

}
