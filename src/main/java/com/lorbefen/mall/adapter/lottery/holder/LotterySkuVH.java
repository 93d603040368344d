/*
 * Shows one SKU property as a single line with the name and value joined by a full-width colon.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.annotation.ViewInject;

/**
 * 众筹的SKU信息展示界面
 * <p>
 */
public class LotterySkuVH extends ViewHolder2<MKItemSkuProperty> {

    @ViewInject(R.id.sku)
    private TextView sku;

    @Override
    protected void onBind(MKItemSkuProperty data) {
        String name = data.getName();
        String value = data.getValue();
        // A null name or value is printed as the text "null" by string concatenation.
        sku.setText(name + "：" + value);
    }

}
