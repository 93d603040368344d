/*
 * Shows a shop's subtotal footer: the item count and the formatted subtotal, plus a tax note when
 * the shop has a tax fee. Both values come from the ShopData held by the DTO and are read at bind
 * time.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.adapter.settlement.pojo.SSubtotalDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

public class SSubtotalHolder extends SettlementHolder<SSubtotalDTO> {

    @ViewInject(R.id.subTotalCount)
    private TextView subTotalCount;

    @ViewInject(R.id.subTotalAmount)
    private TextView subTotalAmount;

    @Override
    protected void onBind(SSubtotalDTO data) {
        ShopData shopData = data.getShopData();
        subTotalCount.setText("共" + shopData.getItemCount() + "件商品");
        String text = "￥"+ NumberUtil.getFormatPrice(shopData.getSubtotal());
        long taxFee = shopData.getFinalTaxFee();
        // With a tax fee of 0, the text is just the currency sign and the formatted subtotal. Any
        // positive fee appends the formatted fee in parentheses, labelled as tax included.
        if (taxFee > 0) {
            text += ("(含税费" +NumberUtil.getFormatPrice(taxFee) +")");
        }
        subTotalAmount.setText(text);
    }
}
