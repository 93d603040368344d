// Stand-in for the Sumpay payment plugin (cn.sumpay.sumpay.plugin.activity.SumpayPaymentActivity):
// no payment is made; the screen closes at once with the plugin's "cancelled" result code
// (34953), so the caller sees the order unpaid.
package cn.sumpay.sumpay.plugin.activity;

import android.app.Activity;
import android.os.Bundle;

public class SumpayPaymentActivity extends Activity {

    public static final String EXTRA_ORDER_INFO = "order_info";
    public static final int REQUEST_CODE = 37753;

    private static final int RESULT_CODE_CANCEL = 34953;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CODE_CANCEL);
        finish();
    }
}
