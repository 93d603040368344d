/*
 * Initialises the map SDK, then finds a point to reverse-geocode. That is either the point passed
 * in, or a single fix obtained from the location client. The one reverse-geocode result fills both
 * the address field and the POI list backing the adapter, so a tap returns that address together
 * with the tapped POI. A loading dialog stays up from creation until either a location failure or
 * the geocode result arrives.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ListRowAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a delivery location: the POIs near the point passed in extra "ll" (or, without one, near
 * the current location) are listed; tapping one returns RESULT_OK with the point's address
 * ("address", ReverseGeoCodeResult.AddressComponent) and the tapped POI ("poi", PoiInfo).
 */
public class AddressMapActivity extends BaseFragmentActivity implements OnGetGeoCoderResultListener {
	private MapView mapView;
	private GeoCoder geoCoder;
	private LocationClient locationClient;
	/**
	 * Null until a successful result arrives, and kept as it was when a later result fails.
	 */
	private ReverseGeoCodeResult.AddressComponent address;
	/**
	 * The adapter is built on this same list, so clearing or filling it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private final List<PoiInfo> pois = new ArrayList<>();
	private PoiAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before setContentView inflates the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_address_map);
		mapView = (MapView) findViewById(R.id.bmapView);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new PoiAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("address", address);
				// The list has no header rows, so the click position indexes pois directly.
				data.putExtra("poi", pois.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		LatLng ll = getIntent().getParcelableExtra("ll");
		// Not cancelable, so back does not close the dialog while the search runs.
		showLoading(true);
		if (ll != null) {
			searchNearby(ll);
		} else {
			locate();
		}
	}

	/**
	 * Locates the device once and then searches around it.
	 */
	private void locate() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped on the first callback, so only one fix is ever used.
				locationClient.stop();
				int type = location.getLocType();
				// Only these three location types count as a fix. Any other type ends loading with
				// a toast and leaves the list empty.
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
						|| type == BDLocation.TypeOffLineLocation) {
					searchNearby(new LatLng(location.getLatitude(), location.getLongitude()));
				} else {
					hideLoading();
					UIUtil.toast(AddressMapActivity.this, "\u5b9a\u4f4d\u5931\u8d25");
				}
			}
		});
		locationClient.start();
	}

	private void searchNearby(LatLng ll) {
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		hideLoading();
		// Cleared before checking the result, so a failed search never leaves earlier POIs on
		// screen.
		pois.clear();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			UIUtil.toast(this, "\u672a\u627e\u5230\u9644\u8fd1\u5730\u70b9");
		} else {
			address = result.getAddressDetail();
			// A null POI list leaves the list empty while the address is still stored.
			if (result.getPoiList() != null) {
				pois.addAll(result.getPoiList());
			}
		}
		// Runs on both paths, so the rows always match pois after a result.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client exists only when no point was passed in.
		if (locationClient != null) {
			locationClient.stop();
		}
		geoCoder.destroy();
		mapView.onDestroy();
		super.onDestroy();
	}

	private class PoiAdapter extends ListRowAdapter<PoiInfo, PoiHolder> {

		PoiAdapter() {
			// Passes the activity's own pois list rather than a copy made here.
			super(AddressMapActivity.this, pois, R.layout.item_nearby_poi);
		}

		@Override
		protected PoiHolder newHolder() {
			return new PoiHolder();
		}

		@Override
		protected void bind(PoiHolder holder, PoiInfo poi) {
			holder.name.setText(poi.name);
			holder.address.setText(poi.address);
		}
	}

	static class PoiHolder {
		@ViewInject(R.id.name) TextView name;
		@ViewInject(R.id.address) TextView address;
	}
}
