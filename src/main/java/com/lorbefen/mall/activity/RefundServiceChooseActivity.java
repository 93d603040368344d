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

    private static final String KEY_ORDER_UID = "order_uid";
    private static final String KEY_SKU_UID = "sku_uid";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_DISCOUNT_AMOUNT = "discount_amount";
    private static final String KEY_POINT_AMOUNT = "point_amount";

    public static void start(Context context, String orderUid, String skuUid, long paymentAmount, long discountAmount, long pointAmount) {
        Intent intent = new Intent(context, RefundServiceChooseActivity.class);
        intent.putExtra(KEY_ORDER_UID, orderUid);
        intent.putExtra(KEY_SKU_UID, skuUid);
        intent.putExtra(KEY_PAYMENT_AMOUNT, paymentAmount);
        intent.putExtra(KEY_DISCOUNT_AMOUNT, discountAmount);
        intent.putExtra(KEY_POINT_AMOUNT, pointAmount);
        context.startActivity(intent);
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
        Intent intent = getIntent();
        RefundFragmentActivity.start(this, intent.getStringExtra(KEY_ORDER_UID), intent.getStringExtra(KEY_SKU_UID), type,
                intent.getLongExtra(KEY_PAYMENT_AMOUNT, 0), intent.getLongExtra(KEY_DISCOUNT_AMOUNT, 0), intent.getLongExtra(KEY_POINT_AMOUNT, 0));
        finish();
    }
}
