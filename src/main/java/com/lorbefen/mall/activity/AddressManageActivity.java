/*
 * Lists the user's consignee addresses and either returns the one tapped or opens it for editing.
 * Started with a "consignee" extra, it acts as a picker: the entry with the same uid is marked
 * selected, and tapping any item returns that item with RESULT_OK. Without the extra, tapping
 * opens AddressEditActivity2 in edit mode. The add row opens AddressEditActivity2 with no extra
 * for a new address. The list is fetched again on every onResume, so changes made on the edit
 * screen show up on return.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ConsigneeAdapter;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends BaseFragmentActivity{
	private ListView listView;
	private RelativeLayout addLayout;
	private ImageView topStripe;
	private ConsigneeAdapter adapter;
	/**
	 * Non-null switches item taps from editing to returning the pick; also used to mark the
	 * current selection.
	 */
	private MKConsignee consignee;
	private List<MKConsignee> consigneeList = new ArrayList<MKConsignee>();	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		initView();
		initListener();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		initData();
	}
	
	
	
	private void initView()
	{
		addLayout=(RelativeLayout) findViewById(R.id.address_manage_layout);
		topStripe = (ImageView) findViewById(R.id.top_stripe);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
		// The stripe bitmap is tiled across the full screen width.
		topStripe.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(this), bitmap));
		listView=(ListView) findViewById(R.id.address_list);
		adapter=new ConsigneeAdapter(this, consigneeList);
		listView.setAdapter(adapter);
		consignee=(MKConsignee) getIntent().getSerializableExtra("consignee");
	}
	private void initData()
	{
		showLoading(false);
		// The old entries are cleared and the adapter notified before the request, so a failed or
		// empty load leaves an empty list.
		consigneeList.clear();
		adapter.notifyDataSetChanged();
		MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {
			
			@Override
			public void onSuccess(MKBaseObject object) {
				hideLoading();
				MKConsigneeListResponse response = (MKConsigneeListResponse) object;
				if (response.getData() != null) {
					if (response.getData().getConsignee_list().length > 0) 
					{
						for (MKConsignee mconsignee : response.getData().getConsignee_list()) {
							// Entries are matched to the passed consignee by uid, and only the
							// match is flagged as selected.
							if(consignee!=null && consignee.getConsignee_uid().equals(mconsignee.getConsignee_uid()))
								mconsignee.setIs_selected(true);
							consigneeList.add(mconsignee);
						}
					}	
				}
				// A fresh adapter is set over the same list after it has been filled.
				adapter=new ConsigneeAdapter(AddressManageActivity.this, consigneeList);
				listView.setAdapter(adapter);
			}
			
			@Override
			public void onFail(MKBaseObject object) {
				hideLoading();
			}
			
			@Override
			public void onError() {
				hideLoading();
			}
		});
	}
	private void initListener()
	{
		addLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressManageActivity.this,
						AddressEditActivity2.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item at the tapped position is returned, or passed to the edit screen, as a
				// Serializable extra under "consignee".
				if (consignee != null) {
					Intent intent = new Intent();
					intent.putExtra("consignee", (Serializable) consigneeList.get(position));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity2.class);
					intent.putExtra("consignee", (Serializable) consigneeList.get(position));
					startActivity(intent);
				}
			}

		}); 
	}
}
