// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.PoiInfo): a point of interest with
// its location and address, Parcelable as it is returned in an Intent. name is shown in
// AddressMapActivity's nearby-POI list.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {

    public LatLng location;
    public String address;
    public String name;

    public PoiInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeString(address);
        dest.writeString(name);
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel source) {
            PoiInfo info = new PoiInfo();
            info.location = source.readParcelable(LatLng.class.getClassLoader());
            info.address = source.readString();
            info.name = source.readString();
            return info;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
