/*
 * Shows a shop's name as a settlement row and opens that shop's detail screen when the row is
 * tapped. onBind fills the name from the DTO's info. initListener puts one click listener on the
 * row's root view, and that listener reads the holder's data only when the tap happens.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SShopTitleDTO;
import com.lorbefen.mall.annotation.ViewInject;

public class SShopTitleHolder extends SettlementHolder<SShopTitleDTO> {

    @ViewInject(R.id.shopName)
    private TextView shopName;

    @Override
    protected void initListener() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopDetailActivity.start(context,
                        data.getInfo().getShop_id());
            }
        });
    }

    @Override
    protected void onBind(SShopTitleDTO data) {
        shopName.setText(data.getInfo().getShop_name());
    }
}
