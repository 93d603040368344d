/*
 * Holder for the row shown when there is no address. Tapping the empty-address text opens
 * AddressEditActivity2 for a result with request code 0, and onBind does nothing.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressEditActivity2;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SConsigneeEmptyDTO;
import com.lorbefen.mall.annotation.ViewInject;

@Deprecated
public class SConsigneeEmptyHolder extends SettlementHolder<SConsigneeEmptyDTO> {
    @ViewInject(R.id.emptyAddress)
    private TextView emptyAddress;

    @Override
    protected void initListener() {
        emptyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so this holder needs an Activity context for
                // the result to come back.
                Intent intent = new Intent(context, AddressEditActivity2.class);

                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
    }
    @Override
    protected void onBind(SConsigneeEmptyDTO data) {

    }
}
