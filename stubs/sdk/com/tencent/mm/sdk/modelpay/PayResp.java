// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): PayResp, WeChat's answer to a
// PayReq (errCode ERR_OK when paid), handed to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
