/*
 * Shows the pickup store chosen for a shop and, when the DTO allows it, lets the user tap the row
 * to pick another store from a list. onBind decides the arrow's visibility and the text. The click
 * listener reads the holder's data when the tap happens and opens the list only if the row is
 * selectable.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.shop.MKStore;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.StoreListActivity;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SStoreDTO;
import com.lorbefen.mall.annotation.ViewInject;

public class SStoreHolder extends SettlementHolder<SStoreDTO> {

    @ViewInject(R.id.shopStoreName)
    private TextView shopStoreName;
    @ViewInject(R.id.shopStorePhone)
    private TextView shopStorePhone;
    @ViewInject(R.id.shopStoreAddress)
    private TextView shopStoreAddress;
    @ViewInject(R.id.rightArrow)
    private ImageView rightArrow;

    @Override
    protected void initListener() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-selectable row takes the tap but does nothing, which matches the arrow
                // hidden in onBind.
                if (data.isSelectable()) {
                    // The cast requires the holder's context to be an Activity; any other context
                    // throws ClassCastException here.
                    StoreListActivity.startForResult((Activity) context,
                            Long.valueOf(data.getShopData().getShopInfo().getSeller_id()),
                            data.isSelectable());
                }
            }
        });
    }

    @Override
    protected void onBind(SStoreDTO data) {
        rightArrow.setVisibility(data.isSelectable()?View.VISIBLE:View.GONE);

        MKStore store = data.getStore();
        if (store != null) {
            shopStoreName.setText(store.getStore_name());
            shopStorePhone.setText(store.getPhone());
            shopStoreAddress.setText(store.getAddress());
        } else {
            shopStoreName.setText("");
            shopStorePhone.setText("");
            shopStoreAddress.setText("");
        }
    }
}
