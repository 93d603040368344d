/*
 * Lets the user pick a delivery type from a bottom sheet. The arguments decide whether the pickup
 * and store-delivery rows show. Each row reports its fixed type code to the listener set by the
 * caller, and the cancel row only closes the sheet.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.mall.R;

/**
 * Bottom sheet choosing a shop's delivery type: 1 express (always offered), 2 pickup at the
 * store and 3 store delivery, each of the last two only when the shop supports it.
 */
public class SelectDeliveryTypeDialog extends PopupDialog {
    private static final String KEY_SUPPORT_STORE_DELIVERY = "support_store_delivery";
    private static final String KEY_SUPPORT_PICKUP = "support_pickup";

    /**
     * Not kept in the arguments, so a sheet recreated by the system has no listener until
     * setListener is called again; taps then only dismiss.
     */
    private Listener mListener;

    public SelectDeliveryTypeDialog() {
        super(R.style.DialogStyleBottom);
    }

    public static SelectDeliveryTypeDialog newInstance(boolean supportStoreDelivery, boolean supportPickup) {
        SelectDeliveryTypeDialog dialog = new SelectDeliveryTypeDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SUPPORT_STORE_DELIVERY, supportStoreDelivery);
        args.putBoolean(KEY_SUPPORT_PICKUP, supportPickup);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_select_delivery_type, container, false);
        Bundle args = getArguments();
        View express = view.findViewById(R.id.express);
        View pickupSelf = view.findViewById(R.id.pickupSelf);
        View expressByStore = view.findViewById(R.id.expressByStore);
        pickupSelf.setVisibility(args.getBoolean(KEY_SUPPORT_PICKUP) ? View.VISIBLE : View.GONE);
        expressByStore.setVisibility(args.getBoolean(KEY_SUPPORT_STORE_DELIVERY) ? View.VISIBLE : View.GONE);
        // Hidden rows keep their listeners but cannot be tapped, so only shown types can be
        // reported.
        express.setOnClickListener(new TypeClickListener(1));
        pickupSelf.setOnClickListener(new TypeClickListener(2));
        expressByStore.setOnClickListener(new TypeClickListener(3));
        dismissOnClick(view.findViewById(R.id.cancel));
        return view;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private class TypeClickListener implements View.OnClickListener {
        private final int deliveryType;

        TypeClickListener(int deliveryType) {
            this.deliveryType = deliveryType;
        }

        @Override
        public void onClick(View v) {
            // Dismisses before reporting, so the listener runs after the sheet has been asked to
            // close.
            dismiss();
            if (mListener != null) {
                mListener.onSelected(deliveryType);
            }
        }
    }

    /**
     * Receives the chosen code: 1, 2 or 3.
     */
    public interface Listener {
        void onSelected(int deliveryType);
    }
}
