// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): BaseResp, the base of every
// answer WeChat hands back to the app's entry activity. toBundle/fromBundle carry it in the Intent
// extras that IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        /**
         * The WeChat SDK also defines ERR_SENT_FAILED, ERR_AUTH_DENIED and ERR_UNSUPPORT, which
         * this stub leaves out.
         */
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
