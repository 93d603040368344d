// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): WXAPIFactory, which creates
// the IWXAPI handle (here a WXApiStandIn).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is ignored in this stub, while the SDK's handle keeps it for the app it
        // represents.
        return new WXApiStandIn(context);
    }
}
