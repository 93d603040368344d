// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding
// without Baidu's service. It answers only from the point it is given, on the main thread like the
// SDK: an address whose parts are labels built from the coordinates (no real place names) and five
// nearby POIs at the point and 0.001 degree north, east, south and west of it, each named and
// addressed after its number.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private static final double[][] OFFSETS = { { 0, 0 }, { 0.001, 0 }, { 0, 0.001 }, { -0.001, 0 }, { 0, -0.001 } };

    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(answer(point));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult answer(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
        address.province = String.format(Locale.US, "Province %d", (int) Math.floor(point.latitude));
        address.city = String.format(Locale.US, "City %d", (int) Math.floor(point.longitude));
        address.district = String.format(Locale.US, "District %.1f/%.1f", point.latitude, point.longitude);
        address.street = String.format(Locale.US, "Street %.2f/%.2f", point.latitude, point.longitude);
        result.addressDetail = address;
        List<PoiInfo> pois = new ArrayList<>();
        for (int i = 0; i < OFFSETS.length; i++) {
            PoiInfo poi = new PoiInfo();
            poi.location = new LatLng(point.latitude + OFFSETS[i][0], point.longitude + OFFSETS[i][1]);
            poi.name = "POI " + (i + 1);
            poi.address = address.street + " No. " + (i + 1);
            pois.add(poi);
        }
        result.poiList = pois;
        return result;
    }
}
