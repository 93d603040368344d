// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): BaseReq, the base of every
// request the app sends to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
