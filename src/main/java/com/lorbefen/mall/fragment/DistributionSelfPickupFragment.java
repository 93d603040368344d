/*
 * Collects or shows the self-pickup part of an order. In choosing mode the store block starts
 * hidden behind an add prompt, and tapping either one opens StoreListActivity for a result.
 * onActivityResult then shows the returned store and keeps its uid. The pickup date comes from a
 * date dialog that never yields a day before today. On submit, processMKOrder checks store, name,
 * phone and date in that order and writes them into the order; in display mode the fields come
 * from the arguments and are locked.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.StoreListActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 到店自提：the store to pick up at (chosen from the seller's stores that offer pickup), the
 * person who picks up (name, phone) and the pickup day. In display mode (an order's detail) it
 * shows the order's store and pickup person and takes no input.
 */
public class DistributionSelfPickupFragment extends CartOrderFragment {

    /** Request code of the store choice; the result comes back to this fragment. */
    private static final int REQUEST_CHOOSE_STORE = 0x224;

    /**
     * newInstance writes these keys and initView reads them back, so both must use the same names.
     */
    private static final String KEY_SELLER_ID = "SELLER_ID";
    private static final String KEY_CONSIGNEE = "consignee";
    private static final String KEY_STORE = "store";
    private static final String KEY_JUST_SHOW = "JUST_SHOW";

    @ViewInject(R.id.addSellerShop)
    private TextView addSellerShop;
    @ViewInject(R.id.seller_shop_layout)
    private LinearLayout seller_shop_layout;
    @ViewInject(R.id.sellerShopName)
    private TextView sellerShopName;
    @ViewInject(R.id.sellerShopPhone)
    private TextView sellerShopPhone;
    @ViewInject(R.id.sellerShopAddress)
    private TextView sellerShopAddress;
    @ViewInject(R.id.pickupName)
    private EditText pickupName;
    @ViewInject(R.id.pickupPhone)
    private EditText pickupPhone;
    @ViewInject(R.id.date_title)
    private TextView dateTitle;
    @ViewInject(R.id.date)
    private TextView date;

    /**
     * Seller whose pickup stores the chooser lists.
     */
    private long seller_id;
    /**
     * True only when built by the display newInstance with justShow true; getBoolean gives false
     * for the choosing form.
     */
    private boolean justShow;
    /**
     * Uid of the chosen store; only showStore sets it, so it stays null until a store comes back
     * from the chooser.
     */
    private String store_uid;

    /**
     * For choosing: the stores offered are the given seller's.
     */
    public static DistributionSelfPickupFragment newInstance(long seller_id) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_SELLER_ID, seller_id);
        DistributionSelfPickupFragment fragment = new DistributionSelfPickupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For an order already placed (justShow true): shows its store and its pickup person (the
     * consignee's name and mobile).
     */
    public static DistributionSelfPickupFragment newInstance(MKConsignee consignee, long seller_id, MKOrder.OrderStore store, boolean justShow) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CONSIGNEE, consignee);
        bundle.putLong(KEY_SELLER_ID, seller_id);
        bundle.putSerializable(KEY_STORE, store);
        bundle.putBoolean(KEY_JUST_SHOW, justShow);
        DistributionSelfPickupFragment fragment = new DistributionSelfPickupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_distribution_self_pickup;
    }

    @Override
    protected void initView() {
        seller_id = getArguments().getLong(KEY_SELLER_ID);
        justShow = getArguments().getBoolean(KEY_JUST_SHOW);
        if (justShow) {
            showOrder((MKConsignee) getArguments().getSerializable(KEY_CONSIGNEE),
                    (MKOrder.OrderStore) getArguments().getSerializable(KEY_STORE));
            // Display mode stops here, so no click listeners are set and neither store nor date
            // can be changed.
            return;
        }
        seller_shop_layout.setVisibility(View.GONE);
        addSellerShop.setVisibility(View.VISIBLE);
        View.OnClickListener chooseStore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStore();
            }
        };
        addSellerShop.setOnClickListener(chooseStore);
        // Both the prompt and the shown store open the chooser, so a chosen store can be replaced.
        seller_shop_layout.setOnClickListener(chooseStore);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
    }

    private void showOrder(MKConsignee consignee, MKOrder.OrderStore store) {
        addSellerShop.setVisibility(View.GONE);
        // A missing store hides the store block, and a missing consignee leaves the name and phone
        // fields as they are.
        if (store != null) {
            seller_shop_layout.setVisibility(View.VISIBLE);
            sellerShopName.setText(store.getStore_name());
            sellerShopPhone.setText(store.getStore_mobile());
            sellerShopAddress.setText(store.getStore_address());
        } else {
            seller_shop_layout.setVisibility(View.GONE);
        }
        if (consignee != null) {
            pickupName.setText(consignee.getConsignee());
            pickupPhone.setText(consignee.getMobile());
        }
        // The inputs are locked and the date row hidden, so nothing here can be edited.
        pickupName.setEnabled(false);
        pickupPhone.setEnabled(false);
        dateTitle.setVisibility(View.GONE);
        date.setVisibility(View.GONE);
    }

    private void chooseStore() {
        Intent intent = new Intent(activity, StoreListActivity.class);
        intent.putExtra(StoreListActivity.KEY_FOR_RESULT, true);
        intent.putExtra(StoreListActivity.KEY_SELLER_ID, seller_id);
        intent.putExtra(StoreListActivity.KEY_FILTER_SUPPORT_PICK_UP, true);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CHOOSE_STORE);
    }

    private void showStore(MKStore store) {
        // Kept for processMKOrder; the rest only fills the shown store block.
        store_uid = store.getStore_uid();
        addSellerShop.setVisibility(View.GONE);
        seller_shop_layout.setVisibility(View.VISIBLE);
        sellerShopName.setText(store.getStore_name());
        sellerShopPhone.setText(store.getPhone());
        sellerShopAddress.setText(store.getAddress());
    }

    /**
     * A day from today on; a past day is replaced by today.
     */
    private void pickDate() {
        final Calendar now = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked day is set to 23:59:59, so today is not before now and is accepted;
                // only a past day fails.
                Calendar pickTime = new GregorianCalendar(year, monthOfYear, dayOfMonth, 23, 59, 59);
                if (pickTime.before(now)) {
                    UIUtil.toast(activity, "提货时间不能早于当前时间");
                    // A past day falls back to now, so today's date is shown after the toast.
                    pickTime = now;
                }
                // Calendar months are 0-based, hence the +1 in the shown text.
                date.setText(pickTime.get(Calendar.YEAR) + "年" + (pickTime.get(Calendar.MONTH) + 1) + "月" + pickTime.get(Calendar.DAY_OF_MONTH) + "日");
            }
        };
        new DatePickerDialog(activity, listener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancel or an empty result leaves the current store unchanged.
        if (requestCode == REQUEST_CHOOSE_STORE && resultCode == Activity.RESULT_OK && data != null) {
            MKStore store = (MKStore) data.getSerializableExtra(StoreListActivity.KEY_RESULT_STORE);
            if (store != null) {
                showStore(store);
            }
        }
    }

    @Override
    public void update(MKSettlementResponse response) {
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        // The checks run in this order and stop at the first failure, whose message the exception
        // carries.
        if (TextUtils.isEmpty(store_uid)) {
            throw new AddOrderIllegalArgumentException("请选择自提门店");
        }
        // Name and phone are trimmed, so blank input counts as empty; the phone gets no further
        // check.
        String name = pickupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            throw new AddOrderIllegalArgumentException("请输入提货人姓名");
        }
        String phone = pickupPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            throw new AddOrderIllegalArgumentException("请输入提货人联系方式");
        }
        // The shown date text is sent as is, in the form the picker wrote.
        String pickupTime = date.getText().toString();
        if (TextUtils.isEmpty(pickupTime)) {
            throw new AddOrderIllegalArgumentException("请输入提货时间");
        }
        // A new consignee with only name and mobile replaces any consignee already on the order.
        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee(name);
        consignee.setMobile(phone);
        mkOrder.setConsignee(consignee);
        mkOrder.setStore_uid(store_uid);
        mkOrder.setPickup_time(pickupTime);
        // The same order object is returned, changed in place.
        return mkOrder;
    }
}
