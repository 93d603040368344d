// Stand-in for the Alipay SDK (alipaySdk, package com.alipay.sdk.app): PayTask, which hands a signed order
// string to Alipay and returns the result string "resultStatus={..};memo={..};result={..}". Like the
// real one it is meant to be called off the main thread.
//
// Answer: resultStatus 6001 (the user cancelled, unpaid), unless a test sets otherwise first through
// setResultStatus (e.g. "9000", paid). A setting stays until changed. A paid answer first tells the
// order string's notify_url (out_trade_no, total_fee, sign), as Alipay tells the merchant's server.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final String TAG = "PayTask";

    private static volatile String resultStatus = "6001";

    /** Test hook: the resultStatus a payment answers with ("9000" paid, "6001" cancelled, ...). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * The activity is ignored here; the real PayTask uses it to show the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored here; in the real SDK it chooses whether a loading view shows.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        Log.i(TAG, "answering a payment with resultStatus " + status);
        String notifyUrl = field(orderInfo, "notify_url");
        if ("9000".equals(status) && notifyUrl != null) {
            try {
                HttpURLConnection notify = (HttpURLConnection) new URL(notifyUrl + "?out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                        + "&total_fee=" + field(orderInfo, "total_fee") + "&sign=" + field(orderInfo, "sign")).openConnection();
                Log.i(TAG, "notified " + notifyUrl + ": " + notify.getResponseCode());
                notify.disconnect();
            } catch (IOException e) {
                Log.w(TAG, "notify failed", e);
            }
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }

    /** The value of key="value" in an order string, null if absent. */
    private static String field(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        return m.find() ? m.group(1) : null;
    }
}
