// Stand-in for the UnionPay mobile payment plugin (UPPayAssistEx, package com.unionpay): startPay hands a
// transaction number (tn) to the plugin, whose pay screen returns to the calling activity's
// onActivityResult with request code 10 and the extra "pay_result" = success / fail / cancel.
//
// The plugin's screen is played by com.unionpay.uppay.PayActivity. Answer: "cancel" (unpaid), unless a
// test sets otherwise first through setPayResult. A setting stays until changed.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** The request code the plugin's screen is started with. */
    public static final int REQUEST_CODE = 10;

    private static volatile String payResult = "cancel";

    /** Test hook: the pay_result the plugin answers with ("success", "fail" or "cancel"). */
    public static void setPayResult(String result) {
        payResult = result;
    }

    /** Returns 0 once the plugin's screen is started, -1 when the context is not an Activity. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        intent.putExtra(PayActivity.EXTRA_RESULT, payResult);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
