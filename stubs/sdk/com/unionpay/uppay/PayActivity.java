// Stand-in for the UnionPay mobile payment plugin's pay screen (package com.unionpay.uppay): it answers at
// once with the result UPPayAssistEx was set to (by default "cancel", unpaid) in the extra "pay_result",
// and finishes. Not a class of the real plugin's public API.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RESULT = "standin_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra(EXTRA_RESULT);
        Intent data = new Intent();
        data.putExtra("pay_result", result == null ? "cancel" : result);
        setResult(RESULT_OK, data);
        finish();
    }
}
