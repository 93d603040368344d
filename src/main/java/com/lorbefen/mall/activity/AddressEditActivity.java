/*
 * Lets the user create a new delivery address or edit one passed in through the "consignee" intent
 * extra, and saves it with MKConsigneeCenter, optionally as the default. A dialog of four chained
 * wheels picks province, city, area and street. Each level is fetched from
 * MKDeliveryCenter.regionList using the code of the level above, and each fetch callback starts
 * the fetch for the next level. The shared region map holds the name and code picked at each
 * level. The save handler reads the codes from it, and the picker's OK button reads the names from
 * it. The save button is only wired up while name, phone, region text and street address are all
 * non-empty.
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

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.delivery.MKDeliveryCenter;
import com.brilelia.lib.business.delivery.MKRegionListItem;
import com.brilelia.lib.business.delivery.MKRegionListResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.wheel.OnWheelScrollListener;
import com.lorbefen.mall.custom.wheel.WheelView;
import com.lorbefen.mall.custom.wheel.adapters.ArrayWheelAdapter;
import com.lorbefen.mall.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Put into the result intent under "address_type" after a new address is saved, next to the
	 * saved consignee.
	 */
	public static final String ADDRESS_TYPE = "WHEEL_SELECTED";

	private TitleBar titleBar;
	private EditText nameEdit, addressEdit, phoneEdit;
	private TextView areaView, save, address_swtich;

	private MyWheelScrollingListener myWheelScrollingListener;

	/**
	 * Hold the items each wheel currently shows, so a wheel's current index is an index into the
	 * matching array. The streets array also holds the "我不清楚" entry at index 0, which the server
	 * list does not contain.
	 */
	private MKRegionListItem[] provinces, cities, areas, streets;
	private WheelView mProvince, mCity, mArea, mStreet;
	/**
	 * Names found for the edited consignee's stored codes. Four requests fill them in whatever
	 * order they return, so every callback sets the region label only once all four are non-empty.
	 */
	private String originProvince, originCity, originArea, originStreet;

	private Dialog dialog, deleteAddressDialog;
	private Button ok, cancel;
	/**
	 * Keys used are province, city, area and street, each also with a "_code" suffix. Names feed
	 * the OK button's label and codes feed the saved consignee.
	 */
	private Map<String, String> region = new HashMap<String, String>();
	private MKConsignee consignee = null;
	/**
	 * Sent as the country code on every save. It is separate from the "CN" used to fetch the
	 * province list.
	 */
	private String country_code = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		// Read before initView because initDialog, called from it, checks consignee right away to
		// decide whether to look up the stored region names.
		consignee = (MKConsignee) getIntent().getSerializableExtra("consignee");
		initView();
		// Runs after initListener for two reasons. Its setText calls fire the text watchers, so in
		// edit mode the save button comes up enabled. In new mode it also removes the delete
		// action that initListener put on the title bar.
		initListener();
		initData();
	}

	private void initView() {
		myWheelScrollingListener = new MyWheelScrollingListener();
		areaView = (TextView) findViewById(R.id.address_manage_province_text);
		titleBar = (TitleBar) findViewById(R.id.title_address_edit);
		addressEdit = (EditText) findViewById(R.id.address_manage_address);
		nameEdit = (EditText) findViewById(R.id.address_manage_people_text);
		phoneEdit = (EditText) findViewById(R.id.address_manage_phone_text);
		save = (TextView) findViewById(R.id.save);
		address_swtich = (TextView) findViewById(R.id.default_address_switch);
		// Starts the province request. Until that request succeeds, dialog stays null and tapping
		// the region label does nothing.
		initDialog();
		initDeleteDialog();
		nameEdit.requestFocus();
	}

	private void initListener() {
		areaView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AddressEditActivity.this.dialog != null) {
					AddressEditActivity.this.dialog.show();
				}
			}
		});
		// The same drawable is only moved between the left and right side of the switch, so its
		// bounds are set once here and reused.
		final Drawable checkDraw = getResources().getDrawable(R.drawable.unselect);
		if (checkDraw != null) // 设置图片大小，否则无法显示,必须设置
			checkDraw.setBounds(0, 0, checkDraw.getMinimumWidth(), checkDraw.getMinimumHeight());
		findViewById(R.id.default_address_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				address_swtich.setSelected(!address_swtich.isSelected());
				// When selected, the drawable goes on the right; when not, on the left. The
				// selected state itself is what the save path reads.
				address_swtich.setCompoundDrawables(address_swtich.isSelected() ? null : checkDraw, null,
						address_swtich.isSelected() ? checkDraw : null, null);
			}
		});
		// Only reachable in edit mode, because initData clears this listener when no consignee was
		// passed in.
		titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
				deleteAddressDialog.show();
			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The same four-field check runs in every field's watcher, so the button reflects
				// all fields whichever one changes. These checks do not trim, so a name of only
				// spaces still turns the button red, and onClick then rejects it.
				if (!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())
						&& !TextUtils.isEmpty(areaView.getText()) && !TextUtils.isEmpty(addressEdit.getText())) {
					// View.setOnClickListener also makes the view clickable again, which undoes
					// the setClickable(false) in the other branch.
					save.setOnClickListener(AddressEditActivity.this);
					save.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					save.setClickable(false);
					save.setOnClickListener(null);
					save.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())
						&& !TextUtils.isEmpty(areaView.getText()) && !TextUtils.isEmpty(addressEdit.getText())) {
					save.setOnClickListener(AddressEditActivity.this);
					save.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					save.setClickable(false);
					save.setOnClickListener(null);
					save.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
		// areaView is not typed into. Its text changes when the picker's OK button runs or when
		// the edit-mode name lookups complete, and both paths re-run the check.
		areaView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())
						&& !TextUtils.isEmpty(areaView.getText()) && !TextUtils.isEmpty(addressEdit.getText())) {
					save.setOnClickListener(AddressEditActivity.this);
					save.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					save.setClickable(false);
					save.setOnClickListener(null);
					save.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});

		addressEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())
						&& !TextUtils.isEmpty(areaView.getText()) && !TextUtils.isEmpty(addressEdit.getText())) {
					save.setOnClickListener(AddressEditActivity.this);
					save.setBackgroundResource(R.drawable.shape_ring_full_red);
				} else {
					save.setClickable(false);
					save.setOnClickListener(null);
					save.setBackgroundResource(R.drawable.shape_full_gray);
				}
			}
		});
	}

	/**
	 * Only the save view is routed here. The four checks repeat on trimmed text, so input such as
	 * "  " shows the matching toast and stops before any request is made.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save:
				if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
					UIUtil.toast(this, "收货人姓名不能为空");
					break;
				}
				if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
					UIUtil.toast(this, "手机号不能为空");
					break;
				}
				if (TextUtils.isEmpty(areaView.getText().toString().trim())) {
					UIUtil.toast(this, "省市区地址不能为空");
					break;
				}
				if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
					UIUtil.toast(this, "详细地址不能为空");
					break;
				}
				createOrUpdateConsignee();
				break;
		}
	}

	/**
	 * In edit mode the stored codes are copied into region so that the wheels preselect the
	 * consignee's city, area and street as each level loads. The consignee's town code is stored
	 * under street_code.
	 */
	private void initData() {
		if (consignee != null) {
			nameEdit.setText(consignee.getConsignee());
			region.put("province_code", consignee.getProvince_code());
			region.put("city_code", consignee.getCity_code());
			region.put("area_code", consignee.getArea_code());
			region.put("street_code", consignee.getTown_code());
			addressEdit.setText(consignee.getAddress());
			phoneEdit.setText(consignee.getMobile());
			titleBar.setTitle("编辑地址");
			// An address that is already the default has no switch shown, so the switch stays
			// unselected and the update path never asks to set it again.
			if (consignee.getIs_default()) {
				findViewById(R.id.default_address_layout).setVisibility(View.GONE);
			}
		} else {
			titleBar.setTitle("新建地址");
			titleBar.setRightText("");
			titleBar.setOnRightClickListener(null);
		}
	}

	/**
	 * Builds the delete confirmation once. The first button only closes it, and the second deletes
	 * the consignee by uid.
	 */
	private void initDeleteDialog() {
		if (deleteAddressDialog == null) {
			deleteAddressDialog = new Dialog(AddressEditActivity.this, R.style.dialog_loaing);
			View viewToLoad = LayoutInflater.from(AddressEditActivity.this).inflate(R.layout.dialog_choose, null);
			TextView dialogTitle = (TextView) viewToLoad.findViewById(R.id.pay_type_label);
			dialogTitle.setText("确定要删除吗？");
			deleteAddressDialog.setContentView(viewToLoad);
			deleteAddressDialog.setCancelable(true);
			deleteAddressDialog.setCanceledOnTouchOutside(true);

			Button buttonOne = (Button) deleteAddressDialog.findViewById(R.id.method_one);
			Button buttonTwo = (Button) deleteAddressDialog.findViewById(R.id.method_two);
			buttonOne.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteAddressDialog.cancel();
				}
			});
			buttonTwo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// consignee is non-null here because the dialog is only opened from the title
					// bar action that exists in edit mode. The screen closes only on success; a
					// failure leaves it open with no message.
					MKConsigneeCenter.deleteConsignee(new String[]{consignee.getConsignee_uid()}, new MKBusinessListener() {
						@Override
						public void onSuccess(MKBaseObject baseObject) {
							AddressEditActivity.this.finish();
						}

						@Override
						public void onFail(MKBaseObject baseObject) {

						}

						@Override
						public void onError() {
							UIUtil.toast(AddressEditActivity.this, getString(R.string.http_error));
						}
					});
				}
			});
		}
	}

	/**
	 * Builds a new consignee from the trimmed fields and the region codes. An existing uid turns
	 * the request into an update of that record; without one it is an add.
	 */
	private void createOrUpdateConsignee() {
		final MKConsignee mkConsignee = new MKConsignee();
		if (this.consignee != null) {
			mkConsignee.setConsignee_uid(this.consignee.getConsignee_uid());
		}
		mkConsignee.setConsignee(nameEdit.getText().toString().trim());
		mkConsignee.setCountry_code(country_code);
		// These codes come from the latest wheel positions or the seeded edit values. After
		// picking a city with no areas, area_code and street_code are empty strings.
		mkConsignee.setProvince_code(region.get("province_code"));
		mkConsignee.setCity_code(region.get("city_code"));
		mkConsignee.setArea_code(region.get("area_code"));
		mkConsignee.setTown_code(region.get("street_code"));
		mkConsignee.setAddress(addressEdit.getText().toString().trim());
		mkConsignee.setMobile(phoneEdit.getText().toString().trim());

		if (this.consignee == null) {
			MKConsigneeCenter.addConsignee(mkConsignee, new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject baseObject) {
					final MKAddConsigneeResponse mkAddConsigneeResponse = (MKAddConsigneeResponse) baseObject;
					// The new record's uid is only known from the add response, so setting it as
					// default must wait for this callback.
					if (address_swtich.isSelected()) {
						MKConsigneeCenter.setDefaultConsignee(mkAddConsigneeResponse.getData().getConsignee_uid(),
								new MKBusinessListener() {

									@Override
									public void onSuccess(MKBaseObject baseObject) {
										// A result is returned only when setting the default
										// succeeds. If that call fails, the screen closes without
										// setting a result.
										Intent intent = new Intent();
										mkConsignee.setConsignee_uid(mkAddConsigneeResponse.getData().getConsignee_uid());
										intent.putExtra("consignee", mkConsignee);
										intent.putExtra("address_type", AddressEditActivity.ADDRESS_TYPE);
										AddressEditActivity.this.setResult(RESULT_OK, intent);
										AddressEditActivity.this.finish();
										UIUtil.toast(AddressEditActivity.this, "新建地址成功");
									}

									@Override
									public void onFail(MKBaseObject baseObject) {
										AddressEditActivity.this.finish();
									}

									@Override
									public void onError() {
										AddressEditActivity.this.finish();
									}
								});
					} else {
						UIUtil.toast(AddressEditActivity.this, "新建地址成功");
						// This intent names CartOrderActivity2 but is only handed to setResult as
						// result data. It is not started.
						Intent intent = new Intent(AddressEditActivity.this, CartOrderActivity2.class);
						mkConsignee.setConsignee_uid(mkAddConsigneeResponse.getData().getConsignee_uid());
						intent.putExtra("consignee", mkConsignee);
						intent.putExtra("address_type", AddressEditActivity.ADDRESS_TYPE);
						AddressEditActivity.this.setResult(RESULT_OK, intent);
						AddressEditActivity.this.finish();
					}
				}

				// A failed add shows nothing and leaves the form open so it can be saved again.
				@Override
				public void onFail(MKBaseObject baseObject) {

				}

				@Override
				public void onError() {
					UIUtil.toast(AddressEditActivity.this, getString(R.string.http_error));
				}
			});
		} else {
			MKConsigneeCenter.updateConsignee(mkConsignee, new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject baseObject) {
					// The default call uses the original uid, which the update kept. It is skipped
					// when the address was already default or the switch is off, and the screen
					// closes either way.
					if (!AddressEditActivity.this.consignee.getIs_default() && address_swtich.isSelected()) {
						MKConsigneeCenter.setDefaultConsignee(AddressEditActivity.this.consignee.getConsignee_uid(),
								new MKBusinessListener() {

									@Override
									public void onSuccess(MKBaseObject baseObject) {
										AddressEditActivity.this.finish();
									}

									@Override
									public void onFail(MKBaseObject baseObject) {
										AddressEditActivity.this.finish();
									}

									@Override
									public void onError() {
										AddressEditActivity.this.finish();
									}
								});
					} else {
						AddressEditActivity.this.finish();
					}
				}

				// As with add, a failed update leaves the screen open with no message.
				@Override
				public void onFail(MKBaseObject baseObject) {

				}

				@Override
				public void onError() {
					UIUtil.toast(AddressEditActivity.this, getString(R.string.http_error));
				}
			});

		}
	}

	/**
	 * Fetches the province list and builds the picker dialog in the success callback. In edit mode
	 * it also starts three parallel lookups that turn the stored city, area and street codes into
	 * names for the region label.
	 */
	private void initDialog() {
		MKDeliveryCenter.regionList("CN", new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKRegionListResponse response = (MKRegionListResponse) baseObject;
				provinces = response.getData().getRegion_list();
				// The dialog and its wheels are created only once, even if this callback runs
				// again.
				if (AddressEditActivity.this.dialog == null) {
					AddressEditActivity.this.dialog = new Dialog(AddressEditActivity.this, R.style.dialog_loaing);
					View viewToLoad = LayoutInflater.from(AddressEditActivity.this)
							.inflate(R.layout.dialog_province_choose, null);
					AddressEditActivity.this.dialog.setContentView(viewToLoad);
					AddressEditActivity.this.dialog.setCancelable(true);
					AddressEditActivity.this.dialog.setCanceledOnTouchOutside(true);


					AddressEditActivity.this.mProvince = (WheelView) AddressEditActivity.this.dialog
							.findViewById(R.id.id_province);
					AddressEditActivity.this.mCity = (WheelView) AddressEditActivity.this.dialog.findViewById(R.id.id_city);
					AddressEditActivity.this.mArea = (WheelView) AddressEditActivity.this.dialog.findViewById(R.id.id_area);
					AddressEditActivity.this.mStreet = (WheelView) AddressEditActivity.this.dialog.findViewById(R.id.id_street);
					AddressEditActivity.this.ok = (Button) AddressEditActivity.this.dialog.findViewById(R.id.btn_ok);
					AddressEditActivity.this.cancel = (Button) AddressEditActivity.this.dialog.findViewById(R.id.btn_cancel);

					AddressEditActivity.this.mProvince.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this,
							getNameFromRegionListItem(provinces)));
					// Defaults to the first province when nothing matches. For a new address the
					// loop is skipped, so the wheel starts at index 0.
					int index = 0;
					if (AddressEditActivity.this.consignee != null && provinces != null) {
						for (int i = 0; i < provinces.length; i++) {
							MKRegionListItem item = provinces[i];
							if (item.getCode().equals(consignee.getProvince_code())) {
								index = i;
								originProvince = item.getName();
							}
						}
					}
					// The label is set here only if the other three lookups have already returned.
					// Otherwise the last of them to arrive sets it.
					if (!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
						AddressEditActivity.this.areaView.setText(originProvince + "-" + originCity +
								"-" + originArea + "-" + originStreet);
					}
					AddressEditActivity.this.mProvince.setCurrentItem(index);
					// Starts the cascade: loading cities leads to loading areas, which leads to
					// loading streets, and each level preselects from region or the consignee.
					updateCities();

					// Listeners are added after the first preselection, so setting the start
					// positions does not itself trigger a reload.
					AddressEditActivity.this.mProvince.addScrollingListener(myWheelScrollingListener);
					AddressEditActivity.this.mCity.addScrollingListener(myWheelScrollingListener);
					AddressEditActivity.this.mArea.addScrollingListener(myWheelScrollingListener);
					AddressEditActivity.this.mStreet.addScrollingListener(myWheelScrollingListener);

					AddressEditActivity.this.mProvince.setVisibleItems(5);
					AddressEditActivity.this.mCity.setVisibleItems(5);
					AddressEditActivity.this.mArea.setVisibleItems(5);
					AddressEditActivity.this.mStreet.setVisibleItems(5);

					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Joins the four picked names with "-", for example province "A", city
							// "B", area "C" and street "我不清楚" give "A-B-C-我不清楚". After a city with
							// no areas it gives "A-B--".
							StringBuffer sb = new StringBuffer();
							sb.append(region.get("province"));
							sb.append("-" + region.get("city"));
							sb.append("-" + region.get("area"));
							sb.append("-" + region.get("street"));
							areaView.setText(sb.toString());
							dialog.cancel();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}

			}

			@Override
			public void onFail(MKBaseObject baseObject) {

			}

			@Override
			public void onError() {

			}
		});
		if (consignee != null) {
			// Lists the children of the stored province and matches the stored city code to get
			// its name. This also assigns the cities field that the city wheel indexes into.
			MKDeliveryCenter.regionList(consignee.getProvince_code(), new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject baseObject) {
					MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
					cities = mkRegionListResponse.getData().getRegion_list();
					if (cities != null) {
						for (MKRegionListItem item : cities) {
							if (item.getCode().equals(consignee.getCity_code())) {
								originCity = item.getName();
							}
						}
					}
					if (!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
						areaView.setText(originProvince + "-" + originCity +
								"-" + originArea + "-" + originStreet);
					}
				}

				@Override
				public void onFail(MKBaseObject baseObject) {

				}

				@Override
				public void onError() {

				}
			});
			// The same lookup one level down: children of the stored city, matched against the
			// stored area code. It also assigns the areas field.
			MKDeliveryCenter.regionList(consignee.getCity_code(), new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject baseObject) {
					MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
					areas = mkRegionListResponse.getData().getRegion_list();
					if (areas != null) {
						for (MKRegionListItem item : areas) {
							if (item.getCode().equals(consignee.getArea_code())) {
								originArea = item.getName();
							}
						}
					}
					if (!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
						areaView.setText(originProvince + "-" + originCity +
								"-" + originArea + "-" + originStreet);
					}
				}

				@Override
				public void onFail(MKBaseObject baseObject) {

				}

				@Override
				public void onError() {

				}
			});
			// The local streets array here shadows the field, so this lookup does not change the
			// street wheel's contents.
			MKDeliveryCenter.regionList(consignee.getArea_code(), new MKBusinessListener() {
				@Override
				public void onSuccess(MKBaseObject baseObject) {
					MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
					MKRegionListItem[] streets = mkRegionListResponse.getData().getRegion_list();
					// Set before the search so the label can still be completed. A stored town
					// code that matches no item, or a null list, leaves this entry as the street
					// name.
					originStreet = "我不清楚";
					if (streets != null) {
						for (MKRegionListItem item : streets) {
							if (item.getCode().equals(consignee.getTown_code())) {
								originStreet = item.getName();
							}
						}
					}
					if (!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
						areaView.setText(originProvince + "-" + originCity +
								"-" + originArea + "-" + originStreet);
					}
				}

				@Override
				public void onFail(MKBaseObject baseObject) {

				}

				@Override
				public void onError() {

				}
			});
		}
	}

	/**
	 * Takes the province at the wheel's current index, records it in region, and loads its cities
	 * into the city wheel. This requires provinces to be loaded and the index to be in range.
	 */
	private void updateCities() {
		final MKRegionListItem province = provinces[mProvince.getCurrentItem()];
		region.put("province", province.getName());
		region.put("province_code", province.getCode());

		MKDeliveryCenter.regionList(province.getCode(), new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
				cities = mkRegionListResponse.getData().getRegion_list();
				mCity.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(cities)));
				int index = 0;
				// A stored city_code takes priority. After the user changes province, the old
				// city_code matches nothing in the new list, so the index stays 0 and the first
				// city is picked.
				if (!TextUtils.isEmpty(region.get("city_code"))) {
					for (int i = 0; i < cities.length; i++) {
						MKRegionListItem item = cities[i];
						if (item.getCode().equals(region.get("city_code"))) {
							index = i;
						}
					}
				} else if (consignee != null) {
					for (int i = 0; i < cities.length; i++) {
						MKRegionListItem item = cities[i];
						if (item.getCode().equals(consignee.getCity_code())) {
							index = i;
						}
					}
				}
				mCity.setCurrentItem(index);
				// Reloads the lower levels for whichever city is now selected. This is what makes
				// a province change refresh every level below it.
				updateAreas();
			}

			// On failure the lower wheels are emptied. The region entries for those levels keep
			// their previous values.
			@Override
			public void onFail(MKBaseObject baseObject) {
				mCity.setViewAdapter(null);
				mArea.setViewAdapter(null);
				mStreet.setViewAdapter(null);
			}

			@Override
			public void onError() {
				mCity.setViewAdapter(null);
				mArea.setViewAdapter(null);
				mStreet.setViewAdapter(null);
			}
		});
	}

	/**
	 * Records the selected city and loads its areas. It follows the same preselect order as
	 * updateCities: region first, then the consignee.
	 */
	private void updateAreas() {
		final MKRegionListItem city = cities[mCity.getCurrentItem()];
		region.put("city", city.getName());
		region.put("city_code", city.getCode());

		MKDeliveryCenter.regionList(city.getCode(), new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
				areas = mkRegionListResponse.getData().getRegion_list();
				// A city with no areas gets an empty wheel. updateStreets then returns early, and
				// the area and street values in region are cleared.
				if (areas == null || areas.length == 0) {
					mArea.setViewAdapter(null);
					areas = new MKRegionListItem[0];
					region.put("area", "");
					region.put("area_code", "");
					region.put("street", "");
					region.put("street_code", "");
				} else {
					mArea.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(areas)));
				}
				// When areas was replaced by an empty array above, both loops are skipped and the
				// index stays 0.
				int index = 0;
				if (!TextUtils.isEmpty(region.get("area_code"))) {
					for (int i = 0; i < areas.length; i++) {
						MKRegionListItem item = areas[i];
						if (item.getCode().equals(region.get("area_code"))) {
							index = i;
						}
					}
				} else if (consignee != null) {
					for (int i = 0; i < areas.length; i++) {
						MKRegionListItem item = areas[i];
						if (item.getCode().equals(consignee.getArea_code())) {
							index = i;
						}
					}
				}
				mArea.setCurrentItem(index);
				updateStreets();
			}

			@Override
			public void onFail(MKBaseObject baseObject) {
				mArea.setViewAdapter(null);
				mStreet.setViewAdapter(null);
			}

			@Override
			public void onError() {
				mArea.setViewAdapter(null);
				mStreet.setViewAdapter(null);
			}
		});

	}

	/**
	 * Guards the city-without-areas case. Reading areas[mArea.getCurrentItem()] on an empty array
	 * would throw, so the street wheel is just cleared.
	 */
	private void updateStreets() {
		if (areas == null || areas.length == 0) {
			mStreet.setViewAdapter(null);
			return;
		}
		MKRegionListItem area = areas[mArea.getCurrentItem()];
		region.put("area", area.getName());
		region.put("area_code", area.getCode());

		MKDeliveryCenter.regionList(area.getCode(), new MKBusinessListener() {
			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKRegionListResponse mkRegionListResponse = (MKRegionListResponse) baseObject;
				MKRegionListItem[] streets = mkRegionListResponse.getData().getRegion_list();

				// the "我不清楚" entry always comes first in the street list
				MKRegionListItem[] tempStreets = new MKRegionListItem[1];
				MKRegionListItem tempItem = new MKRegionListItem();
				tempItem.setId(0);
				tempItem.setCode("");
				tempItem.setName("我不清楚");
				tempStreets[0] = tempItem;
				// The wheel always has at least one row. A server list of 3 streets becomes an
				// array of 4, with the placeholder at index 0 and the server items at 1 to 3.
				if (streets == null || streets.length <= 0) {
					AddressEditActivity.this.streets = tempStreets;
					mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(AddressEditActivity.this.streets)));
				} else {
					AddressEditActivity.this.streets = new MKRegionListItem[streets.length + 1];
					System.arraycopy(tempStreets, 0, AddressEditActivity.this.streets, 0, 1);
					System.arraycopy(streets, 0, AddressEditActivity.this.streets, 1, streets.length);
					mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(AddressEditActivity.this.streets)));
				}

				int index = 0;
				// The street selection is reset to the placeholder each time streets reload, so an
				// earlier street pick never carries over to a new area.
				region.put("street", "我不清楚");
				region.put("street_code", "");
				// Because street_code was just set to an empty string, the match here comes from
				// the consignee's town code in edit mode. An empty town code matches the
				// placeholder's empty code, which selects index 0.
				if (!TextUtils.isEmpty(region.get("street_code"))) {
					for (int i = 0; i < AddressEditActivity.this.streets.length; i++) {
						MKRegionListItem item = AddressEditActivity.this.streets[i];
						if (item.getCode().equals(region.get("street_code"))) {
							index = i;
							region.put("street", item.getName());
							region.put("street_code", item.getCode());
						}
					}
				} else if (consignee != null) {
					for (int i = 0; i < AddressEditActivity.this.streets.length; i++) {
						MKRegionListItem item = AddressEditActivity.this.streets[i];
						if (item.getCode().equals(consignee.getTown_code())) {
							index = i;
							region.put("street", item.getName());
							region.put("street_code", item.getCode());
						}
					}
				}
				mStreet.setCurrentItem(index);
			}

			@Override
			public void onFail(MKBaseObject baseObject) {
				mStreet.setViewAdapter(null);
			}

			@Override
			public void onError() {
				mStreet.setViewAdapter(null);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns null rather than an empty array for a null or empty input. That null is what gets
	 * passed to the wheel adapter.
	 */
	private String[] getNameFromRegionListItem(MKRegionListItem[] regionListItems) {
		String[] ret = null;
		if (regionListItems != null && regionListItems.length > 0) {
			int len = regionListItems.length;
			ret = new String[len];
			for (int i = 0; i < len; i++) {
				ret[i] = regionListItems[i].getName();
			}
		}
		return ret;
	}

	/**
	 * One instance serves all four wheels. It remembers each wheel's index when a scroll starts
	 * and reloads the levels below only if a scroll ends on a different item.
	 */
	private class MyWheelScrollingListener implements OnWheelScrollListener {
		private int provinceScrollStartIndex;
		private int cityScrollStartIndex;
		private int areaScrollStartIndex;
		private int streetScrollStartIndex;


		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (wheel == AddressEditActivity.this.mProvince) {
				provinceScrollStartIndex = AddressEditActivity.this.mProvince.getCurrentItem();
			} else if (wheel == AddressEditActivity.this.mCity) {
				cityScrollStartIndex = AddressEditActivity.this.mCity.getCurrentItem();
			} else if (wheel == AddressEditActivity.this.mArea) {
				areaScrollStartIndex = AddressEditActivity.this.mArea.getCurrentItem();
			} else if (wheel == AddressEditActivity.this.mStreet) {
				streetScrollStartIndex = AddressEditActivity.this.mStreet.getCurrentItem();
			}
		}


		/**
		 * A province change reaches every lower level through the chain of callbacks. The street
		 * wheel has no level below it, so only its region entries are updated.
		 */
		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel == AddressEditActivity.this.mProvince && provinceScrollStartIndex != AddressEditActivity.this.mProvince.getCurrentItem()) {
				updateCities();
			} else if (wheel == AddressEditActivity.this.mCity && cityScrollStartIndex != AddressEditActivity.this.mCity.getCurrentItem()) {
				updateAreas();
			} else if (wheel == AddressEditActivity.this.mArea && areaScrollStartIndex != AddressEditActivity.this.mArea.getCurrentItem()) {
				updateStreets();
			} else if (wheel == AddressEditActivity.this.mStreet && streetScrollStartIndex != AddressEditActivity.this.mStreet.getCurrentItem()) {
				// Indexes the streets field, which includes the placeholder at index 0, so the
				// wheel index maps straight onto this array.
				region.put("street", streets[AddressEditActivity.this.mStreet.getCurrentItem()].getName());
				region.put("street_code", streets[AddressEditActivity.this.mStreet.getCurrentItem()].getCode());
			}
		}
	}
}
