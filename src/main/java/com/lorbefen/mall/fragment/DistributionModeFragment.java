/*
 * Lets the user pick a delivery mode with a radio group and shows one of three child fragments for
 * it in a container. On each change of choice, the consignee is read from the express or
 * store-delivery child that was showing and passed into a newly created child. The point and
 * balance input on the hosting CartOrderActivity2 is then cleared. The first choice depends on the
 * app package name and the virtual flag; for non-virtual orders, a seller query then hides
 * unsupported options. When the order is built, the checked button becomes a delivery id and the
 * matching child fills in the rest.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreDeliveryTypeSupportResponse;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.UIUtil;
import com.lorbefen.mall.utils.ViewUtils;

/**
 * 配送方式
 */
public class DistributionModeFragment extends CartOrderFragment {

    /**
     * Taken from getChildFragmentManager in initView; every mode switch runs a replace transaction
     * on fragmentContainer through it.
     */
    private FragmentManager childFragmentManager;
    /**
     * Each child reference stays null until its button is first checked and gets a fresh instance
     * on every later check. After a switch away it still points at the last instance, which is how
     * the listener reads the previous consignee.
     */
    private DistributionExpressFragment expressFragment;
    private DistributionExpressByStoreFragment expressByStoreFragment;
    private DistributionSelfPickupFragment selfPickupFragment;
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    //前一个被选中的id
    private int preCheckedId;
    /**
     * Read from the arguments in initView. It is passed to the store-delivery and self-pickup
     * children and used in the delivery-type query.
     */
    private long seller_id;
    /**
     * Absent when the one-argument factory is used, so getBoolean then yields false and the order
     * is treated as non-virtual.
     */
    private static final String KEY_IS_VIRTUAL = "IS_VIRTUAL";
    private boolean isVirtual;

    /**
     * Both factories must be used rather than the constructor, because initView reads SELLER_ID
     * from getArguments without a null check.
     */
    public static DistributionModeFragment newInstance(long seller_id) {
        Bundle arguments = new Bundle();
        arguments.putLong("SELLER_ID", seller_id);
        DistributionModeFragment distributionModeFragment = new DistributionModeFragment();
        distributionModeFragment.setArguments(arguments);
        return distributionModeFragment;
    }

    public static DistributionModeFragment newInstance(long seller_id, boolean isVirtual) {
        Bundle arguments = new Bundle();
        arguments.putLong("SELLER_ID", seller_id);
        arguments.putBoolean(KEY_IS_VIRTUAL, isVirtual);
        DistributionModeFragment distributionModeFragment = new DistributionModeFragment();
        distributionModeFragment.setArguments(arguments);
        return distributionModeFragment;
    }

    /**
     * Static, so its value is shared by every instance of this fragment. It is set true in
     * initView and false when the store-delivery child reports no supporting store.
     */
    static boolean isFirst = false;

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_distribution_mode;
    }

    /**
     * The change listener is installed before radioGroup.check, so the initial check already fires
     * it and builds the first child.
     */
    @Override
    protected void initView() {
        isFirst = true;
        EventBus.getDefault().register(this);
        // The stripe drawable is tiled by UIUtil.createRepeater to the full screen width and shown
        // across the top.
        ImageView topStripe = (ImageView) contentView.findViewById(R.id.top_stripe);
        Bitmap stripe = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        Bitmap repeater = UIUtil.createRepeater(AndroidUtil.getScreenWidth(activity), stripe);
        topStripe.setImageBitmap(repeater);
        childFragmentManager = getChildFragmentManager();
        seller_id = getArguments().getLong("SELLER_ID");
        isVirtual = getArguments().getBoolean(KEY_IS_VIRTUAL);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Checking the already selected button does nothing, so the current child and any
                // input in it are kept.
                if (preCheckedId != checkId) {
                    MKConsignee consignee = null;
                    // Only the express and store-delivery children expose a consignee. Leaving
                    // self pickup, or the first check when preCheckedId is still 0, passes null to
                    // the new child.
                    switch (preCheckedId) {
                        case R.id.express:
                            if (expressFragment != null) {
                                consignee = expressFragment.getConsignee();
                            }
                            break;
                        case R.id.shopSend:
                            if (expressByStoreFragment != null) {
                                consignee = expressByStoreFragment.getConsignee();
                            }
                            break;
                        default:
                            break;
                    }
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    // An id outside the three cases adds nothing, and the empty transaction is
                    // still committed.
                    switch (checkId) {
                        case R.id.shopSend:
                            transaction.replace(R.id.fragmentContainer, expressByStoreFragment = DistributionExpressByStoreFragment.newInstance(consignee, seller_id));
                            break;
                        case R.id.express:
                            transaction.replace(R.id.fragmentContainer, expressFragment = DistributionExpressFragment.newInstance(consignee, false, isVirtual));
                            break;
                        case R.id.pickupSelf:
                            transaction.replace(R.id.fragmentContainer, selfPickupFragment = DistributionSelfPickupFragment.newInstance(seller_id));
                            break;
                    }
                    transaction.commit();
                    preCheckedId = checkId;
                    //清除积分和余额
                    ((CartOrderActivity2) activity).clearInputPointAndBalance();
                }
            }
        });
        //该包名下非虚拟商品默认选中门店送货
        if (getActivity().getPackageName().equals("com.hjsj.mall")) {
            // In that package, a non-virtual order defaults to store delivery and a virtual one to
            // express; any other package always defaults to express.
            if (!isVirtual) {
                radioGroup.check(R.id.shopSend);
            } else {
                radioGroup.check(R.id.express);
            }
        } else {
            radioGroup.check(R.id.express);
        }
        // Virtual orders hide the selector and skip the seller query, leaving express as the only
        // mode shown.
        if (!isVirtual) {
            ViewUtils.setVisibility(radioGroup, true);
            checkSellerDeliveryType();
        } else {
            ViewUtils.setVisibility(radioGroup, false);
        }
    }

    /**
     * Delivered by EventBus on the main thread while this fragment is registered between initView
     * and onDestroyView. It acts only when store delivery is showing; checking express fires the
     * listener, which carries the consignee over to a new express child.
     */
    public void onEventMainThread(DistributionExpressByStoreFragment.NoSupportStoreEvent event) {
        if (preCheckedId == R.id.shopSend) {
            radioGroup.check(R.id.express);
            isFirst = false;
        }
    }

    /**
     * Queries which modes the seller supports and toggles only the store-delivery and self-pickup
     * buttons; the express button is left as the layout sets it. Hiding a button does not change
     * which one is checked.
     */
    private void checkSellerDeliveryType() {
        MKStoreCenter.getStoreDeliveryTypeSupport(seller_id, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKStoreDeliveryTypeSupportResponse response = (MKStoreDeliveryTypeSupportResponse) mkBaseObject;
                MKStoreDeliveryTypeSupportResponse.Data data = response.getData();
                // A null data payload leaves the group's visibility as initView set it.
                if (null != data) {
                    radioGroup.setVisibility(View.VISIBLE);
                    boolean supportDelivery = data.isSupport_delivery();
                    boolean supportPickUp = data.isSupport_pick_up();
                    View shop_send = contentView.findViewById(R.id.shopSend);
                    shop_send.setVisibility(supportDelivery ? View.VISIBLE : View.GONE);
                    contentView.findViewById(R.id.pickupSelf).setVisibility(supportPickUp ? View.VISIBLE : View.GONE);
                    //可选的配送方式少于两种时,隐藏配送方式选择
                    int count = 0;
                    // Counts every visible child of the group. For example, with express shown,
                    // delivery supported and pickup not, the count is 2 and the selector stays;
                    // with neither supported, the count is 1 and the group is hidden.
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        View child = radioGroup.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            count++;
                        }
                    }
                    if (count < 2) {
                        radioGroup.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // A failed or unreachable query hides the whole selector but keeps whatever mode
                // is currently checked.
                radioGroup.setVisibility(View.GONE);
                com.brilelia.lib.utils.UIUtil.toast(activity, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                radioGroup.setVisibility(View.GONE);
                com.brilelia.lib.utils.UIUtil.toast(activity, "网络连接异常");
            }
        });
    }

    /**
     * Maps the checked button to a delivery id (express 1, self pickup 2, store delivery 3) and
     * lets that child fill the order first. With no button checked, getCheckedRadioButtonId
     * returns -1 and the default branch throws. If the child throws, the delivery id is never set.
     */
    @Override
    public MKOrder processMKOrder(MKOrder order) throws CartOrderFragment.AddOrderIllegalArgumentException {
        int delivery_id = 0;
        int checkedId = radioGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.express:
                delivery_id = 1;
                expressFragment.processMKOrder(order);
                break;
            case R.id.pickupSelf:
                delivery_id = 2;
                selfPickupFragment.processMKOrder(order);
                break;
            case R.id.shopSend:
                delivery_id = 3;
                expressByStoreFragment.processMKOrder(order);
                break;
            default:
                throw new CartOrderFragment.AddOrderIllegalArgumentException("请选择配送方式");
        }
        order.setDelivery_id(delivery_id);
        return order;
    }


    /**
     * Choosing a delivery mode adds no discount to the order total.
     */
    @Override
    public long discountAmount() {
        return 0;
    }

    @Override
    public void update(MKSettlementResponse response) {
    }

    /**
     * The 0x224 result goes to the self-pickup child whenever it exists. Result code 0 goes only
     * to the express or store-delivery child whose button is checked now.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x224 && selfPickupFragment != null) {
            selfPickupFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 0) {
            if (R.id.express == radioGroup.getCheckedRadioButtonId() && expressFragment != null) {
                expressFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (R.id.shopSend == radioGroup.getCheckedRadioButtonId() && expressByStoreFragment != null) {
                expressByStoreFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Unregisters before the view is torn down, matching the register call in initView.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
