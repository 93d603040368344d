/*
 * Shows one discount-detail line: the key, and the value prefixed with a sign chosen by tag. The
 * row is collapsed to zero height when the value is not positive, so the line stays in the list
 * but takes no space.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SDiscountItemDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

public class SDiscountDetailItemHolder extends SettlementHolder<SDiscountItemDTO> {
    @ViewInject(R.id.key)
    private TextView key;

    @ViewInject(R.id.value)
    private TextView value;

    @ViewInject(R.id.contentLay)
    private LinearLayout contentLay;

    @Override
    protected void initListener() {

    }

    @Override
    protected void onBind(SDiscountItemDTO data) {
        key.setText(data.getKey());
        long value = data.getValue();
        // A positive value gives the row a 30dp height. Zero or a negative value sets the height
        // to 0, which hides the row.
        if (value > 0) {
            // applyDimension converts 30dp to pixels, for example 60 at density 2.0. The int cast
            // truncates any fraction.
            contentLay.setLayoutParams(getParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics())));
        } else {
            contentLay.setLayoutParams(getParams(0));
        }
        // For example, tag 61 with value 1200 shows "-" followed by the formatted 1200.
        this.value.setText(getPreFix() + NumberUtil.getFormatPrice(value));
    }

    // Sign shown before the amount, depending on the entry tag
    private String getPreFix() {
        String prefix = "";
        // Tags not listed get no sign.
        switch (data.getTag()) {
            case 61:
            case 272:
            case 600:
            case 727:
                prefix = "-";
                break;
            case 236:
            case 257:
            case 764:
                prefix = "+";
                break;
        }
        return prefix;
    }

    /**
     * Always full width; only the height varies.
     */
    private LinearLayout.LayoutParams getParams(int height) {
        return (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
