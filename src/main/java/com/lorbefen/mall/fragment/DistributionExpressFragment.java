/*
 * Shows the delivery address section of the order page for express delivery and supplies the
 * consignee when the order is built. The address comes from the arguments. If none is given and
 * the user is logged in, it comes from the consignee list, which prefers a default address and
 * otherwise takes the first. The list load, its failures and returns from the address screens all
 * end in initData, which hands the consignee to CartOrderActivity2. hasAddress calls the
 * afterConsigneeChanged hook that subclasses override. In display-only mode it skips that hook,
 * and initView skips the click listeners.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressEditActivity2;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.db.UnitDbUtil;

/**
 * 快递配送
 */
public class DistributionExpressFragment extends CartOrderFragment {

    /**
     * The key is shared by newInstance and initView.
     */
    private static final String KEY_IS_VIRTUAL = "IS_VIRTUAL";

    /**
     * Null until an address is known; processMKOrder refuses to build an order while it is null.
     */
    protected MKConsignee consignee;
    protected boolean justShow;
    /**
     * Only the store subclass's factory stores a seller id; otherwise this reads 0.
     */
    protected long seller_id;
    protected boolean isVirtual;

    @ViewInject(R.id.default_cart_address)
    protected TextView default_cart_address;
    @ViewInject(R.id.default_cart_area)
    protected TextView default_cart_area;
    @ViewInject(R.id.default_cart_contact)
    protected TextView default_cart_contact;
    @ViewInject(R.id.address_layout)
    protected RelativeLayout address_layout;
    @ViewInject(R.id.null_address)
    protected TextView null_address;

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_distribution_express;
    }

    /**
     * The default is an editable, non-virtual address section.
     */
    public static DistributionExpressFragment newInstance(MKConsignee consignee) {
        return newInstance(consignee, false, false);
    }

    public static DistributionExpressFragment newInstance(MKConsignee consignee, boolean justShow, boolean isVirtual) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("consignee", consignee);
        bundle.putBoolean("JUST_SHOW", justShow);
        bundle.putBoolean(KEY_IS_VIRTUAL, isVirtual);
        DistributionExpressFragment fragment = new DistributionExpressFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        consignee = (MKConsignee) getArguments().getSerializable("consignee");
        // A missing key yields 0, since Bundle getters fall back to their default.
        seller_id = getArguments().getLong("SELLER_ID");
        justShow = getArguments().getBoolean("JUST_SHOW");
        isVirtual = getArguments().getBoolean(KEY_IS_VIRTUAL);

        // Without listeners, a display-only section cannot change the address.
        if (!justShow) {
            initListener();
        }
        // showAddressView runs before hasAddress, so the hook it triggers already sees the shown
        // consignee.
        if (consignee == null) {
            getAddressData();
        } else {
            showAddressView();
            hasAddress();
            initData(consignee);
        }
    }

    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both views and tells them apart by identity.
                if (v.equals(null_address)) {
                    addAddress();
                }

                if (v.equals(address_layout)) {
                    manageAddress();
                }
            }
        };

        null_address.setOnClickListener(listener);
        address_layout.setOnClickListener(listener);
    }

    public MKConsignee getConsignee() {
        return consignee;
    }

    protected void getAddressData() {
        // When not logged in nothing is loaded and initData is not called.
        if (MKUserCenter.isLogin()) {
            MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                    //这里需要处理多个地址，需要找默认的地址显示
                    if (response.getData() != null && response.getData().getConsignee_list().length > 0) {
                        // The loop does not stop at a match, so with several defaults the last one
                        // wins. For [A, B(default)] it picks B; with no default the fallback below
                        // picks A.
                        for (MKConsignee mkConsignee : response.getData()
                                .getConsignee_list()) {
                            if (mkConsignee.getIs_default()) {
                                consignee = mkConsignee;
                            }
                        }
                        if (consignee == null) {
                            consignee = response.getData().getConsignee_list()[0];
                        }
                        showAddressView();
                        hasAddress();
                    } else {
                        nullAddress();
                    }
                    // initData runs on every outcome, with a null consignee when the list is
                    // empty.
                    initData(consignee);
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    nullAddress();
                    initData(consignee);
                }

                @Override
                public void onError() {
                    nullAddress();
                    initData(consignee);
                }
            });
        }
    }

    /**
     * Hook for subclasses that must react to a new consignee; here it does nothing.
     */
    protected void afterConsigneeChanged() {

    }

    /**
     * 管理地址
     */
    private void manageAddress() {
        Intent intent = new Intent(activity, AddressManageActivity.class);
        intent.putExtra("consignee", consignee);
        // Both address screens use request code 0, and onActivityResult treats their results
        // alike.
        startActivityForResult(intent, 0);
    }

    /**
     * 添加地址
     */
    protected void addAddress() {
        Intent intent = new Intent(activity, AddressEditActivity2.class);
        startActivityForResult(intent, 0);
    }

    protected void nullAddress() {
        null_address.setVisibility(View.VISIBLE);
        address_layout.setVisibility(View.GONE);
    }

    protected void hasAddress() {
        null_address.setVisibility(View.GONE);
        address_layout.setVisibility(View.VISIBLE);
        if (!justShow) {
            afterConsigneeChanged();
        }
    }

    protected void showAddressView() {
        String province = consignee.getProvince();
        String city = consignee.getCity();
        // Only a null area is turned into an empty string. The text reads "province-city-area",
        // with "-street" added when a town is present.
        String area = consignee.getArea() == null ? "" : consignee.getArea();
        String street = consignee.getTown();
        if (TextUtils.isEmpty(street)) {
            default_cart_area.setText(province + "-" + city + "-" + area);
        } else {
            default_cart_area.setText(province + "-" + city + "-" + area + "-" + street);
        }

        default_cart_address.setText(consignee.getAddress());
        default_cart_contact.setText(consignee.getConsignee() + "  " + consignee.getMobile());
    }

    /**
     * Address names are resolved from the consignee's codes through UnitDbUtil. It is used when
     * the address type is "WHEEL_SELECTED" and its result is laid out like showAddressView.
     */
    private void processAndShowAddressView() {
        String province = UnitDbUtil.getProvince(getActivity(),
                String.valueOf(consignee.getProvince_code()));
        String city = UnitDbUtil.getCity(getActivity(),
                String.valueOf(consignee.getCity_code()));
        String area = UnitDbUtil.getArea(getActivity(),
                String.valueOf(consignee.getArea_code()));
        String street = UnitDbUtil.getStreet(getActivity(),
                String.valueOf(consignee.getTown_code()));
        if (TextUtils.isEmpty(street)) {
            default_cart_area.setText(province + "-" + city + "-" + area);
        } else {
            default_cart_area.setText(province + "-" + city + "-" + area + "-" + street);
        }
        default_cart_address.setText(consignee.getAddress());
        default_cart_contact.setText(consignee.getConsignee() + "  " + consignee.getMobile());
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        if (consignee == null) {
            throw new AddOrderIllegalArgumentException("配送方式为快递配送，但地址不存在");
        }
        // Both the consignee object and its uid go into the order.
        mkOrder.setConsignee(consignee);
        mkOrder.setConsignee_uid(consignee.getConsignee_uid());
        return mkOrder;
    }

    @Override
    public void update(MKSettlementResponse response) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null consignee in the result switches to the empty-address view; initData runs in both
        // cases.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            consignee = (MKConsignee) data.getSerializableExtra("consignee");
            if (consignee != null) {
                String addressType = data.getStringExtra("address_type");
                if (addressType != null && addressType.equals("WHEEL_SELECTED")) {
                    processAndShowAddressView();
                } else {
                    showAddressView();
                }
                hasAddress();
            } else {
                nullAddress();
            }
            initData(consignee);
        }
    }

    void initData(MKConsignee consignee) {
        // The consignee is forwarded only when the host is a CartOrderActivity2.
        if (activity instanceof CartOrderActivity2) {
            ((CartOrderActivity2) activity).initData(consignee);
        }
    }
}
