/*
 * Store delivery, built on express delivery. Once a consignee is set, it asks for a store of the
 * seller near the consignee's coordinates, shows that store's name, phone and address, and keeps
 * its uid. processMKOrder then adds the uid to the order and refuses to build it without one. One
 * factory sets up store selection with a seller id. The other only shows the store already
 * attached to an order. A failed first lookup posts NoSupportStoreEvent on the event bus under one
 * package name; other failures show a toast.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreDetailResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 门店配送
 */
public class DistributionExpressByStoreFragment extends DistributionExpressFragment {

    @ViewInject(R.id.sellerShopName)
    private TextView sellerShopName;
    @ViewInject(R.id.sellerShopPhone)
    private TextView sellerShopPhone;
    @ViewInject(R.id.sellerShopAddress)
    private TextView sellerShopAddress;

    @ViewInject(R.id.seller_shop_layout)
    private LinearLayout seller_shop_layout;

    private String store_uid;

    /**
     * Selection mode: the base initView reads the seller id under "SELLER_ID", and
     * afterConsigneeChanged passes it to the store lookup.
     */
    public static DistributionExpressByStoreFragment newInstance(MKConsignee consignee, long seller_id) {
        Bundle bundle = new Bundle();
        bundle.putLong("SELLER_ID", seller_id);
        bundle.putSerializable("consignee", consignee);
        DistributionExpressByStoreFragment fragment = new DistributionExpressByStoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Display mode for an existing order. No seller id is stored, so the base reads 0, but with
     * justShow true hasAddress skips the lookup.
     */
    public static DistributionExpressByStoreFragment newInstance(MKConsignee consignee, MKOrder.OrderStore store, boolean justShow) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("consignee", consignee);
        bundle.putSerializable("store", store);
        bundle.putBoolean("JUST_SHOW", justShow);
        DistributionExpressByStoreFragment fragment = new DistributionExpressByStoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty marker event; receivers act on its type alone.
     */
    public static class NoSupportStoreEvent {
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_distribution_express_by_store;
    }

    @Override
    protected void initView() {
        // The base call reads the arguments and, when a consignee is given, may already start the
        // lookup through hasAddress.
        super.initView();
        MKOrder.OrderStore store = (MKOrder.OrderStore) getArguments().getSerializable("store");
        // The stored store is shown only in display mode; in selection mode the section waits for
        // the lookup result.
        if (justShow && store != null) {
            showStoreDetail(store);
        }
    }

    /**
     * There are two overloads because the lookup result and the order's store give their phone and
     * address through different getters.
     */
    void showStoreDetail(MKStore store) {
        seller_shop_layout.setVisibility(View.VISIBLE);
        sellerShopName.setText(store.getStore_name());
        sellerShopPhone.setText(store.getPhone());
        sellerShopAddress.setText(store.getAddress());
    }

    void showStoreDetail(MKOrder.OrderStore store) {
        seller_shop_layout.setVisibility(View.VISIBLE);
        sellerShopName.setText(store.getStore_name());
        sellerShopPhone.setText(store.getStore_mobile());
        sellerShopAddress.setText(store.getStore_address());
    }

    @Override
    protected void afterConsigneeChanged() {
        // Looks up a store by the consignee's coordinates and the seller, so consignee must be set
        // before this runs. The store of the previous address is let go first.
        store_uid = null;
        MKStoreCenter.getStoreSellerDetailByLL(consignee.getLongitude(), consignee.getLatitude(), seller_id, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // Clearing the flag makes later failures show a toast instead of posting the
                // event.
                DistributionModeFragment.isFirst = false;
                MKStoreDetailResponse response = (MKStoreDetailResponse) baseObject;
                MKStore store = response.getData().getStore();
                // store_uid is set only here, so it stays empty while a lookup is pending or
                // after it fails.
                store_uid = store.getStore_uid();
                showStoreDetail(store);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                seller_shop_layout.setVisibility(View.GONE);
                // The callback can arrive after the fragment has left its activity, and the checks
                // below need it.
                if (getActivity() == null) {
                    return;
                }
                // The event is posted only on the first lookup and only under one package name;
                // every other failure shows the server's message.
                if(DistributionModeFragment.isFirst && getActivity().getPackageName().equals("com.hjsj.mall")) {
                    EventBus.getDefault().post(new NoSupportStoreEvent());
                } else {
                    UIUtil.toast(activity, baseObject.getMsg());
                }
            }

            @Override
            public void onError() {
                // After a network error store_uid stays null, so a later order attempt is refused.
                seller_shop_layout.setVisibility(View.GONE);
                UIUtil.toast(activity, "网络连接异常");
            }
        });
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws CartOrderFragment.AddOrderIllegalArgumentException {
        // The base check for a missing consignee runs first, and its exception takes precedence.
        mkOrder = super.processMKOrder(mkOrder);
        // The uid is empty when no store was found or a lookup is still pending.
        if (TextUtils.isEmpty(store_uid)) {
            throw new CartOrderFragment.AddOrderIllegalArgumentException("配送方式为门店配送，但没有合适门店");
        }
        mkOrder.setStore_uid(store_uid);
        return mkOrder;
    }
}
