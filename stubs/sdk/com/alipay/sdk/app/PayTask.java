// Stand-in for the Alipay SDK (alipaySdk, package com.alipay.sdk.app): PayTask, which hands a signed order
// string to Alipay and returns the result string "resultStatus={..};memo={..};result={..}". Like the
// real one it is meant to be called off the main thread.
//
// Answer: resultStatus 6001 (the user cancelled, unpaid), unless a test sets otherwise first through
// setResultStatus (e.g. "9000", paid). A setting stays until changed.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    private static volatile String resultStatus = "6001";

    /** Test hook: the resultStatus a payment answers with ("9000" paid, "6001" cancelled, ...). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        Log.i(TAG, "answering a payment with resultStatus " + status);
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
