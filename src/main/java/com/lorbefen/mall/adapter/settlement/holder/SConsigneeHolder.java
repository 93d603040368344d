/*
 * Binds the consignee row. With no consignee it shows the empty-address prompt, which opens
 * AddressEditActivity2. Otherwise it shows name, phone and a dash-joined area line, and a tap
 * opens AddressManageActivity with the current consignee. Both screens are opened for a result
 * with request code 0.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressEditActivity2;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SConsigneeDTO;
import com.lorbefen.mall.annotation.ViewInject;

public class SConsigneeHolder extends SettlementHolder<SConsigneeDTO> {
    @ViewInject(R.id.consigneeNamePhone)
    private TextView consigneeNamePhone;
    @ViewInject(R.id.addressArea)
    private TextView addressArea;
    @ViewInject(R.id.addressDetail)
    private TextView addressDetail;
    @ViewInject(R.id.emptyAddress)
    private TextView emptyAddress;
    @ViewInject(R.id.addressLayout)
    private RelativeLayout addressLayout;

    @Override
    protected void initListener() {
        emptyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressEditActivity2.class);

                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressManageActivity.class);
                // data is read at click time, so the consignee passed is the one from the latest
                // bind.
                intent.putExtra("consignee",data.getConsignee());
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onBind(SConsigneeDTO data) {
        MKConsignee consignee = data.getConsignee();
        // Exactly one of the two views is visible, chosen by whether a consignee is present.
        if (consignee == null) {
            emptyAddress.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            emptyAddress.setVisibility(View.GONE);
            String province = consignee.getProvince();
            String city = consignee.getCity();
            // A null area becomes an empty string, so with no town the line ends in a trailing
            // dash, for example "Province-City-".
            String area = consignee.getArea()==null?"" : consignee.getArea();
            String street = consignee.getTown();


            // The town is appended only when it is non-empty: "P-C-A" versus "P-C-A-T".
            if (TextUtils.isEmpty(street)) {
                addressArea.setText(province + "-" + city + "-" + area);
            } else {
                addressArea.setText(province + "-" + city + "-" + area + "-" + street);
            }

            addressDetail.setText(consignee.getAddress());
            // Name and mobile are separated by two spaces.
            consigneeNamePhone.setText(consignee.getConsignee() + "  " + consignee.getMobile());
        }
    }
}
