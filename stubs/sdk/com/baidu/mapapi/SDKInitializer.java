// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): the SDK set-up that must run
// before a MapView is inflated; nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
