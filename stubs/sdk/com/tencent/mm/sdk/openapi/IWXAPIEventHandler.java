// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): IWXAPIEventHandler, what
// IWXAPI.handleIntent hands a decoded request or answer to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
