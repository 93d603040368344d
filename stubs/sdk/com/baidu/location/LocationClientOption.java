// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the requested
// coordinate type is kept but not applied (the LocationClient stand-in hands on the platform's
// coordinates unchanged).
package com.baidu.location;

public class LocationClientOption {

    String coorType;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
