/*
 * Sits between the order screen and the refund form for shipped items. start builds its intent
 * with the same extras RefundFragmentActivity uses, and openRefund copies that intent onto the
 * refund form with the chosen type added, so the order line and the amounts pass through
 * unchanged.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbefen.mall.R;

/**
 * 选择售后服务 for a shipped item: 仅退款 (refund only) or 退货退款 (return the goods and refund). The
 * choice opens the refund form of that type and closes this screen.
 */
public class RefundServiceChooseActivity extends BaseFragmentActivity {

    public static void start(Context context, String orderUid, String skuUid, long paymentAmount, long discountAmount, long pointAmount) {
        context.startActivity(RefundFragmentActivity.intent(context, RefundServiceChooseActivity.class, orderUid, skuUid,
                paymentAmount, discountAmount, pointAmount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_service_choose);
        findViewById(R.id.onlyRefund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRefund(RefundFragmentActivity.TYPE_REFUND_ONLY);
            }
        });
        findViewById(R.id.refundSalesReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRefund(RefundFragmentActivity.TYPE_RETURN_REFUND);
            }
        });
    }

    private void openRefund(int type) {
        // Copying getIntent() keeps every extra; only the target class and the type change.
        startActivity(new Intent(getIntent()).setClass(this, RefundFragmentActivity.class)
                .putExtra(RefundFragmentActivity.KEY_TYPE, type));
        // Because this screen closes, going back from the form returns to the screen before this
        // one.
        finish();
    }
}
