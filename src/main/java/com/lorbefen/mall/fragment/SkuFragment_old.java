/*
 * Lets the shopper pick one value per SKU property, a quantity and optional added services for the
 * item held by DetailActivity, then reports the choice through SkuListener and removes itself.
 * onCreateView binds the fragment's own views and reads BizInfo from storage; onResume then
 * rebuilds everything else from the activity's views and the item: price ranges, property chips,
 * purchase-limit hints, service rows and tax rate. The selection state lives in selectProperty,
 * attrSet and selectSet, and is shared by the click handler, getItemSku, updateSkuSnapShot and
 * skuSelect. After each quantity or selection change, checkHigoOk compares the order total with
 * the BizInfo limit and enables or disables the confirm button.
 */
package com.lorbefen.mall.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKAddedServiceType;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.item.get.MkAddedService;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.BrickLayout;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkuFragment_old extends BaseFragment implements View.OnClickListener {
    /**
     * Item being configured; it is read again from DetailActivity on every onResume.
     */
    private MKItem item;
    private LinearLayout attrLayout;
    private TextView numberText;

    private View mTaxGroup;
    private TextView mTaxRateView;

    private ImageView skuImage;
    /**
     * Properties currently selected, in the order they were picked. getItemSku and isSkuHaveGood
     * match it against each SKU, and updateSkuSnapShot prints it.
     */
    private ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<MKItemSkuProperty>();
    /**
     * Distinct property names of the item; its size is how many choices a complete selection
     * needs.
     */
    private Set<String> attrSet = new HashSet<String>();
    /**
     * Names that have had a value selected. Comparing its size with attrSet decides whether a full
     * SKU is chosen. It is cleared only in initView, and the click handler only adds names to it.
     */
    private Set<String> selectSet = new HashSet<String>();

    /**
     * Receives the chosen SKU (null when the panel is closed), the quantity, the chosen services
     * and the action code.
     */
    public interface SkuListener{
        void getSkuUid(MKItemSku itemSku, int num, List<MkAddedService> chosenService, int action);
    }
    public SkuListener skuListener;

    /**
     * Stores the action code in the arguments, and initView reads it back on each resume. Code 2
     * shows the buy bottom layout; any other code shows the regular bottom layout.
     */
    public static SkuFragment_old getInstance(int action){
        SkuFragment_old fragment = new SkuFragment_old();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        fragment.setArguments(bundle);
        return fragment;
    }
    private View mConfirmButton;
    private View mHintLayout;
    private TextView mHintTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sku, null);
        initView(view);
        // Read once per view creation; checkHigoOk and disableHigoable depend on it.
        mBizInfo = MKStorage.getBizInfo();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds every item-dependent view each time the fragment resumes. The chips and
        // selection lists are recreated from the properties' own selected flags, so a choice
        // survives as long as those objects do.
        initView();
    }

    public void setSkuListener(SkuListener skuListener) {
        this.skuListener = skuListener;
    }

    /**
     * Set from the arguments in initView, overwritten by the close, add-cart and buy buttons, and
     * handed to skuListener.
     */
    private int action = 0;

    BizInfo mBizInfo;

    private TextView mSelectedSkuSnapShot;

    private ViewGroup mServiceBlock;
    private ViewGroup mServiceContent;


    /**
     * Binds only views inside the fragment's own layout. Everything else is looked up on the
     * activity in initView().
     */
    private void initView(View v) {
        mServiceBlock = (ViewGroup) v.findViewById(R.id.service_block);
        mServiceContent = (ViewGroup) v.findViewById(R.id.service_content);

        mSelectedSkuSnapShot = (TextView) v.findViewById(R.id.sku_desc);
        mConfirmButton = v.findViewById(R.id.sku_confirm);

        mTaxGroup = v.findViewById(R.id.tax);
        mTaxRateView = (TextView) v.findViewById(R.id.tax_rate);

        mHintLayout = v.findViewById(R.id.hint_layout);
        mHintTextView = (TextView) v.findViewById(R.id.number_hint);
    }

    /**
     * Must run after initView(View), because it uses mConfirmButton, the service views and the tax
     * views bound there.
     */
    private void initView() {
        item = ((DetailActivity) getActivity()).mkItem;
        action = getArguments().getInt("action");
        attrLayout = (LinearLayout) getActivity().findViewById(R.id.sku_item_attr);
        numberText = (TextView) getActivity().findViewById(R.id.sku_number);

        // Action 2 swaps which bottom bar is visible; every other action keeps the regular one.
        if (action == 2) {
            getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.GONE);
        }
        getActivity().findViewById(R.id.sku_close).setOnClickListener(this);
        getActivity().findViewById(R.id.sku_minus).setOnClickListener(this);
        getActivity().findViewById(R.id.sku_plus).setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        getActivity().findViewById(R.id.sku_root).setOnClickListener(this);
        getActivity().findViewById(R.id.sku_add_cart).setOnClickListener(this);
        getActivity().findViewById(R.id.sku_now_buy).setOnClickListener(this);

        skuImage = (ImageView) getActivity().findViewById(R.id.sku_pic);

        // Shows the first item image by default; the click handler replaces it with a chosen SKU's
        // own image when it has one.
        if (item.getItem_image_list() != null && item.getItem_image_list().length > 0) {
            MKImage.getInstance().getImage(item.getItem_image_list()[0].getImage_url(), MKImage.ImageSize.SIZE_250, skuImage);
        }
        ((TextView) getActivity().findViewById(R.id.sku_title)).setText(item.getItem_name());
        // The minus button stays disabled while the quantity text parses to 1 or less.
        if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(false);
        } else {
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(true);
        }
        // Collects, for each SKU, the current price, the market price and their ratio, to show
        // price ranges before any selection is made.
        ArrayList<Long> currentList = new ArrayList<Long>();
        ArrayList<Long> originList = new ArrayList<Long>();
        ArrayList<Double> discountList = new ArrayList<Double>();
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            currentList.add(itemSku.getWireless_price());
            originList.add(itemSku.getMarket_price());
            // The 1.0 factor forces floating-point division: for example, 80 over 100 gives 0.8
            // instead of 0.
            discountList.add(1.0 * itemSku.getWireless_price() / itemSku.getMarket_price());
        }
        // Shows a single price when all SKUs share it. Otherwise it shows min~max; for example,
        // prices 1990 and 2990 become the two formatted values joined by a tilde.
        if (NumberUtil.getLongMin(currentList).longValue() == NumberUtil.getLongMax(currentList).longValue()) {
            ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currentList)));
        } else {
            ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currentList)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(currentList)));
        }
        // The struck-through market price is hidden when even the lowest ratio is at least 1,
        // meaning no SKU is priced below its market price.
        if (NumberUtil.getDoubleMin(discountList) >= 1) {
            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
        }
        if (NumberUtil.getLongMin(originList).longValue() == NumberUtil.getLongMax(originList).longValue()) {
            ((TextView) getActivity().findViewById(R.id.sku_origin_price)).setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(originList)));
        } else {
            ((TextView) getActivity().findViewById(R.id.sku_origin_price)).setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(originList)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(originList)));
        }
        ((TextView) getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Status 4 makes add-to-cart and buy clickable and colored. Statuses 1, 2, 3, 5 and 6 grey
        // them out and make them unclickable. Any other status leaves them as they were.
        switch (item.getStatus()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_full_gray);
                getActivity().findViewById(R.id.sku_add_cart).setClickable(false);
                ((TextView) getActivity().findViewById(R.id.sku_add_cart)).setTextColor(0xffffffff);

                getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_full_gray);
                getActivity().findViewById(R.id.sku_now_buy).setClickable(false);
                break;
            case 4:
                getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_border_theme_color);
                getActivity().findViewById(R.id.sku_add_cart).setClickable(true);
                ((TextView) getActivity().findViewById(R.id.sku_add_cart)).setTextColor(getResources().getColor(R.color.themeColor));

                getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_ring_full_red);
                getActivity().findViewById(R.id.sku_now_buy).setClickable(true);
                break;
        }
        //init sku
        selectProperty.clear();
        // Selection state is rebuilt below from the properties' flags, so it must be cleared first
        // to avoid duplicates.
        attrSet.clear();
        selectSet.clear();
        attrLayout.removeAllViews();
        // The property list holds one entry per name/value pair. Names are grouped through attrSet
        // so that each name gets one row of chips.
        if (item.getSku_property_list() != null && item.getSku_property_list().length > 0) {
            for (MKItemSkuProperty property : item.getSku_property_list()) {
                attrSet.add(property.getName());
            }
            // attrSet is a HashSet, so the order of the rows does not follow the property list.
            for (String key : attrSet) {
                View skuView = LayoutInflater.from(getActivity()).inflate(R.layout.sku_item, null);
                BrickLayout skuItemLayout = (BrickLayout) skuView.findViewById(R.id.sku_item_layout);
                skuItemLayout.setTag(key);
                ((TextView) skuView.findViewById(R.id.sku_item_name)).setText(key + ": ");
                for (MKItemSkuProperty property : item.getSku_property_list()) {
                    // When the whole item has exactly one property, that property is preselected.
                    if (item.getSku_property_list().length == 1) {
                        property.setSelected(true);
                    }
                    if (TextUtils.equals(key, property.getName())) {
                        TextView child = (TextView) getActivity().getLayoutInflater().inflate(R.layout.sku_item_attr, null);
                        child.setTag(property);
                        child.setOnClickListener(this);
                        child.setText(property.getValue());
                        // A preselected value is highlighted and recorded. Once every name is
                        // covered, the matching SKU's own price and market price replace the range
                        // display.
                        if (property.isSelected()) {
                            child.setTextColor(getResources().getColor(R.color.themeColor));
                            child.setBackgroundResource(R.drawable.shape_sku_red);
                            selectSet.add(property.getName());
                            selectProperty.add(property);
                            if (selectSet.size() == attrSet.size()) {
                                MKItemSku sku = getItemSku(selectProperty);
                                if (sku != null) {
                                    ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(sku.getWireless_price()));
                                    if (sku.getWireless_price() >= sku.getMarket_price()) {
                                        getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
                                    } else {
                                        getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
                                    }
                                    ((TextView) getActivity().findViewById(R.id.sku_origin_price)).setText("¥" + NumberUtil.getFormatPrice(sku.getMarket_price()));
                                    ((TextView) getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                }
                            }
                        }
                        skuItemLayout.addView(child);
                    }
                }
                attrLayout.addView(skuView);
            }
        }
        // Shows the preselected values, or empty text when nothing is selected.
        updateSkuSnapShot();
        TextView numberTextView = (TextView) getActivity().findViewById(R.id.number);
        StringBuilder buyHintText = new StringBuilder();
        boolean hasHint = false;
        // A minimum sale count also overwrites the quantity field. For example, min 2, max 10 and
        // a per-person limit of 5 produce three hint phrases separated by full-width commas.
        if (item.getSale_min_num() > 0) {
            buyHintText.append(item.getSale_min_num()).append("件起购");
            numberText.setText(String.valueOf(item.getSale_min_num()));
            hasHint = true;
        }
        // The per-order cap appears only when a minimum is also set and the cap is at least that
        // minimum.
        if (item.getSale_min_num() > 0 && item.getSale_max_num() > 0 && item.getSale_max_num() >= item.getSale_min_num()) {
            if (hasHint)
                buyHintText.append("，");
            buyHintText.append("每单限购").append(item.getSale_max_num()).append("件");
            hasHint = true;
        }
        if (item.getLimit_buy_count() > 0) {
            if (hasHint)
                buyHintText.append("，");
            buyHintText.append("每人限购").append(item.getLimit_buy_count()).append("件");
            hasHint = true;
        }
        // Without any limits, numberTextView keeps whatever text its layout gave it.
        if (hasHint)
            numberTextView.setText(buyHintText.toString());


        // mServiceViewListMap groups the rows by service type, so the click listener can make each
        // type single-choice and getChosenService can read one pick per type.
        if (item.getService_type_list() != null) {
            mServiceBlock.setVisibility(View.VISIBLE);
            mServiceContent.removeAllViews();
            mServiceViewListMap.clear();
            LayoutInflater inflater = LayoutInflater.from(mServiceBlock.getContext());
            for (int i = 0; i < item.getService_type_list().size(); i++) {
                MKAddedServiceType serviceType = item.getService_type_list().get(i);
                TextView headerView = (TextView) inflater.inflate(R.layout.view_service_header_in_sku_fragment, mServiceContent, false);
                headerView.setText(serviceType.getType_name());
                mServiceContent.addView(headerView);
                for (MkAddedService mkService : serviceType.getService_list()) {
                    ServiceView serviceView = (ServiceView) inflater.inflate(R.layout.view_service_in_sku_fragment, mServiceContent, false);
                    serviceView.setService(serviceType, mkService);
                    if (mServiceViewListMap.get(serviceType) == null) {
                        mServiceViewListMap.put(serviceType, new ArrayList<ServiceView>());
                    }
                    mServiceViewListMap.get(serviceType).add(serviceView);
                    serviceView.setOnClickListener(mServiceViewClickListener);
                    mServiceContent.addView(serviceView);
                }
            }
        } else {
            mServiceBlock.setVisibility(View.GONE);
            mServiceBlock.removeAllViews();
        }

        // The tax rate is shown only for higo items that carry extra higo info.
        if (item.peekIsHigo() && item.getHigo_extra_info() != null) {
            mTaxGroup.setVisibility(View.VISIBLE);
            mTaxRateView.setText(NumberUtil.toPercentage(item.getHigo_extra_info().getTax_rate()));
        } else {
            mTaxGroup.setVisibility(View.GONE);
        }

        // Runs last so the limit check sees the final quantity and service rows.
        checkHigoOk();

    }

    /**
     * Allows any quantity when either the user's BizInfo or the item carries no higo restriction,
     * and always allows a quantity of 1. Otherwise it multiplies the item's wireless price plus
     * the checked services' prices by the quantity. For example, (5000 + 1000) × 3 = 18000, which
     * disables confirm if the order amount limit is below that.
     */
    private void checkHigoOk() {
        if (mBizInfo == null || !mBizInfo.peekIsHigoMark() || mBizInfo.getHigo_info() == null ||
                !item.peekIsHigo() || item.getHigo_extra_info() == null) {
            //没有海淘限制的情况，直接跳过验证
            enableHigoable();
            return;
        }
        int buyCount = NumberUtil.strToInt(numberText.getText().toString());
        if (buyCount <= 1) {
            enableHigoable();
            return;
        } else {
            //数量大于1时，计算总价是否超过订单限额
            long oprice = item.getWireless_price();
            List<MkAddedService> services = getChosenService();
            long sprice = 0;
            for (MkAddedService service : services) {
                sprice += service.getService_price();
            }
            long totalPrice = (oprice + sprice) * buyCount;
            long limit = mBizInfo.getHigo_info().getOrder_amount_limit();
            if (totalPrice > limit) {
                disableHigoable();
                return;
            } else {
                enableHigoable();
                return;
            }
        }
    }

    /**
     * Called only after checkHigoOk has found non-null higo info, so reading the limit message
     * here relies on that check.
     */
    private void disableHigoable() {
        mHintLayout.setVisibility(View.VISIBLE);
        mHintTextView.setText(mBizInfo.getHigo_info().getItem_limit_msg());
        mConfirmButton.setEnabled(false);
    }

    /**
     * Hides the limit hint and re-enables confirm.
     */
    private void enableHigoable() {
        mHintLayout.setVisibility(View.GONE);
        mConfirmButton.setEnabled(true);
    }

    /**
     * Makes each service type single-choice. It unchecks every row of the clicked row's type, then
     * sets the clicked row to the opposite of its earlier state, so clicking a checked row leaves
     * none of that type checked.
     */
    private View.OnClickListener mServiceViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceView serviceView = (ServiceView) v;
            boolean checked = serviceView.isChecked();
            List<ServiceView> serviceViewList = mServiceViewListMap.get(serviceView.getServiceType());

            if (serviceView != null) {
                for (ServiceView sView : serviceViewList) {
                    sView.check(false);
                }
                serviceView.check(checked ? false : true);
            }
        }
    };

    /**
     * Dispatches on view id. Any view without a listed id is treated as a property chip or a
     * container in the default branch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sku_close:
                // Closing reports a null SKU with action 3 before removing the fragment.
                action = 3;
                skuListener.getSkuUid(null, NumberUtil.strToInt(numberText.getText().toString()),getChosenService(), action);
                hideSkuFragment();
                break;
            case R.id.sku_confirm:
                // Confirm reuses the current action, which comes from the arguments or from the
                // last add-cart or buy tap.
                skuSelect(action);
                break;
            case R.id.sku_add_cart:
                action = 0;
                skuSelect(action);
                break;
            case R.id.sku_now_buy:
                action = 1;
                skuSelect(action);
                break;
            case R.id.sku_minus:
                // Lowers the quantity only above 1 and refuses to go below the minimum sale count.
                // For example, with a minimum of 3 and a quantity of 3 it only shows a toast.
                if (NumberUtil.strToInt(numberText.getText().toString()) > 1) {
                    if (NumberUtil.strToInt(numberText.getText().toString()) <= item.getSale_min_num() && item.getSale_min_num() > 0) {
                        UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
                    } else {
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                        numberText.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString()) - 1));
                        if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
                            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                            getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                        } else {
                            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                            getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                        }
                        checkHigoOk();
                    }
                }
                break;
            case R.id.sku_plus:
                // Raising the quantity requires a fully matched SKU. It stays below that SKU's
                // stock and stops at the per-order and per-person caps. For example, with stock 5
                // and a quantity of 5 it only shows the stock toast.
                MKItemSku selectItemSku = getItemSku(selectProperty);
                if (selectItemSku == null) {
                    UIUtil.toast(getActivity(), "请选择商品哦");
                } else {
                    if (NumberUtil.strToInt(numberText.getText().toString()) < selectItemSku.getStock_num()) {

                        if (NumberUtil.strToInt(numberText.getText().toString()) >= item.getSale_max_num() && item.getSale_max_num() > 0) {
                            UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
                            break;
                        } else if (NumberUtil.strToInt(numberText.getText().toString()) >= item.getLimit_buy_count() && item.getLimit_buy_count() > 0) {
                            UIUtil.toast(getActivity(), "该商品最多购买" + item.getLimit_buy_count() + "件哦");
                            break;
                        }
                        numberText.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString()) + 1));
                        if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
                            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                            getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                        } else {
                            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                            getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                        }
                        checkHigoOk();
                    } else {
                        UIUtil.toast(getActivity(), "最大库存了");
                    }
                }
                break;
            default:
                // Property chips carry their MKItemSkuProperty as the tag; other clickable views
                // such as sku_root carry none and end here.
                MKItemSkuProperty mkItemSkuProperty = (MKItemSkuProperty) v.getTag();
                if (mkItemSkuProperty == null) { //为container直接点了一下
                    return;
                }
                // Tapping a selected chip deselects it. Otherwise the tapped chip is selected and
                // every sibling in the same row is deselected, keeping at most one value per name.
                if (mkItemSkuProperty.isSelected()) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.default_gray_6));
                    v.setBackgroundResource(R.drawable.shape_sku_black);
                    mkItemSkuProperty.setSelected(false);
                } else {
                    BrickLayout brickLayout = (BrickLayout) v.getParent();
                    int count = brickLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View childAt = brickLayout.getChildAt(i);
                        if (childAt == v) {
                            ((TextView) v).setTextColor(getResources().getColor(R.color.themeColor));
                            v.setBackgroundResource(R.drawable.shape_sku_red);
                            mkItemSkuProperty.setSelected(true);
                        } else {
                            ((TextView) childAt).setTextColor(getResources().getColor(R.color.default_gray_6));
                            childAt.setBackgroundResource(R.drawable.shape_sku_black);
                            ((MKItemSkuProperty) childAt.getTag()).setSelected(false);
                        }
                    }
                }
                // Resyncs selectProperty with the flags across the whole property list. The
                // contains check prevents adding the same property twice.
                for (MKItemSkuProperty skuProperty : item.getSku_property_list()) {
                    if (skuProperty.isSelected()) {
                        if (!selectProperty.contains(skuProperty))
                            selectProperty.add(skuProperty);
                        selectSet.add(skuProperty.getName());
                    } else {
                        selectProperty.remove(skuProperty);
                    }
                }
                // Once every name has a value, it shows the matching SKU's price, market price
                // and, if present, its own image.
                if (selectSet.size() == attrSet.size()) {
                    MKItemSku sku = getItemSku(selectProperty);
                    if (sku != null) {
                        ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(sku.getWireless_price()));
                        if (sku.getWireless_price() >= sku.getMarket_price()) {
                            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
                        } else {
                            getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
                        }
                        ((TextView) getActivity().findViewById(R.id.sku_origin_price)).setText("¥" + NumberUtil.getFormatPrice(sku.getMarket_price()));
                        ((TextView) getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        if (!TextUtils.isEmpty(sku.getImage_url())) {
                            MKImage.getInstance().getImage(sku.getImage_url(), MKImage.ImageSize.SIZE_250, skuImage);
                        }

                    }
                }
                // Refreshes the summary and the higo limit, because the selection affects both.
                updateSkuSnapShot();
                checkHigoOk();
                break;
        }
    }

    /**
     * Joins the selected pairs in pick order with comma-space, for example "Color: Red, Size: M".
     * With nothing selected it sets empty text.
     */
    private void updateSkuSnapShot() {
        String skuSnapShot = "";
        for (MKItemSkuProperty skuProperty : selectProperty) {
            if (skuSnapShot.length() > 0) {
                skuSnapShot += ", ";
            }
            skuSnapShot += skuProperty.getName() + ": " + skuProperty.getValue();
        }
        mSelectedSkuSnapShot.setText(skuSnapShot);
    }

    /**
     * errSet starts with every name and loses those already selected; the remaining names are
     * listed in a toast. Otherwise the first SKU that matches the selection and has stock is
     * checked against the minimum and maximum counts, then passed to the listener before the panel
     * is hidden. If no SKU matches, an out-of-stock toast is shown.
     */
    private void skuSelect(int action) {
        Set<String> errSet = new HashSet<String>();
        for (String key : attrSet) {
            errSet.add(key);
        }
        if (selectSet.size() != attrSet.size()) {
            for (String key : selectSet) {
                if (attrSet.contains(key)) {
                    errSet.remove(key);
                }
            }
            StringBuffer sb = new StringBuffer();
            Object[] handlerSet = errSet.toArray();
            for (final Object aHandlerSet : handlerSet) {
                sb.append(aHandlerSet.toString() + " ");
            }
            if (handlerSet.length > 0) {
                UIUtil.toast(getActivity(), "请选择" + sb.toString());
                return;
            }
        }
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            if (isSkuHaveGood(selectProperty, itemSku)) {
                if (NumberUtil.strToInt(numberText.getText().toString()) < item.getSale_min_num() && item.getSale_min_num() > 0) {
                    UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
                } else if (NumberUtil.strToInt(numberText.getText().toString()) > item.getSale_max_num() && item.getSale_max_num() > 0) {
                    UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
                } else {

                    skuListener.getSkuUid(itemSku, NumberUtil.strToInt(numberText.getText().toString()),getChosenService(), action);
                    hideSkuFragment();
                }
                return;
            }
        }
        UIUtil.toast(getActivity(), "该商品没有库存了");
    }

    /**
     * Requires the selection and the SKU to have the same number of properties. Each selected
     * property must then equal some name/value pair of the SKU, and the SKU's stock must be above
     * 0. For example, red/M against a SKU of red/M with stock 3 is true; with stock 0 it is false.
     */
    private boolean isSkuHaveGood(ArrayList<MKItemSkuProperty> pList, MKItemSku itemSku) {
        boolean result = true;
        if (pList.size() == itemSku.getSku_property_list().length) {
            // Java initialises the array entries to false, so an entry becomes true only when its
            // selected property finds a match.
            boolean[] resultList = new boolean[pList.size()];
            for (boolean aResultList : resultList) {
                aResultList = true;
            }
            for (int i = 0; i < resultList.length; i++) {
                MKItemSkuProperty mkItemSkuProperty = pList.get(i);
                for (int j = 0; j < resultList.length; j++) {
                    if (TextUtils.equals(mkItemSkuProperty.getName(), itemSku.getSku_property_list()[j].getName())
                            &&
                            TextUtils.equals(mkItemSkuProperty.getValue(), itemSku.getSku_property_list()[j].getValue())
                            &&
                            itemSku.getStock_num() > 0) { //同时要求该sku有库存
                        resultList[i] = true;
                    }
                }
            }
            for (boolean aResultList : resultList) {
                if (!aResultList)
                    return false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the first SKU whose properties all match the selection, regardless of stock. It
     * returns null as soon as an examined SKU's property count differs from the selection's size.
     */
    private MKItemSku getItemSku(ArrayList<MKItemSkuProperty> pList) {
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            if (pList.size() != itemSku.getSku_property_list().length) {
                return null;
            }
            boolean[] resultList = new boolean[pList.size()];
            for (boolean aResultList : resultList) {
                aResultList = true;
            }
            for (int i = 0; i < resultList.length; i++) {
                MKItemSkuProperty mkItemSkuProperty = pList.get(i);
                for (int j = 0; j < resultList.length; j++) {
                    if (TextUtils.equals(mkItemSkuProperty.getName(), itemSku.getSku_property_list()[j].getName())
                            &&
                            TextUtils.equals(mkItemSkuProperty.getValue(), itemSku.getSku_property_list()[j].getValue())) {
                        resultList[i] = true;
                    }
                }
            }
            boolean flag = true;
            // ANDs all the entries together; a single unmatched selected property rejects this
            // SKU.
            for (boolean aResultList : resultList) {
                flag &= aResultList;
            }
            if (flag) {
                return itemSku;
            }
        }
        return null;
    }


    /**
     * Returns at most one service per type: the first checked row in that type's list. It returns
     * an empty list when the item has no service types.
     */
    private List<MkAddedService> getChosenService() {
        List<MkAddedService> list = new ArrayList<MkAddedService>();
        if (item.getService_type_list() == null) {
            return list;
        }
        for (MKAddedServiceType serviceType : item.getService_type_list()) {
            List<ServiceView> serviceViewList = mServiceViewListMap.get(serviceType);
            if (serviceViewList != null) {
                for (ServiceView serviceView : serviceViewList) {
                    if (serviceView.isChecked()) {
                        list.add(serviceView.getMkService());
                        break;
                    }
                }
            }
        }

        return list;
    }

    /**
     * Keyed by the service type objects of the current item; it is cleared and refilled in
     * initView.
     */
    private HashMap<MKAddedServiceType, List<ServiceView>> mServiceViewListMap = new HashMap<MKAddedServiceType, List<ServiceView>>();

    /**
     * Hides the detail background and removes the fragment tagged "sku" with the bottom-slide
     * animations. commitAllowingStateLoss lets the removal proceed even after the activity has
     * saved its state.
     */
    private void hideSkuFragment() {
        ((DetailActivity)getActivity()).findViewById(R.id.detail_background).setVisibility(View.GONE);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(fragmentManager.findFragmentByTag("sku")).commitAllowingStateLoss();

    }

    /**
     * One selectable service row. Its child views are injected through the annotations once
     * inflation finishes, and its checked flag drives the CheckButton.
     */
    public static class ServiceView extends LinearLayout {
        private MKAddedServiceType mServiceType;
        private MkAddedService mMkService;
        private boolean mChecked = false;

        @ViewInject(R.id.select_lay)
        private ViewGroup mSelectLayout;

        @ViewInject(R.id.select_button)
        private CheckButton mSelectButton;

        @ViewInject(R.id.price)
        private TextView mPriceTextView;

        @ViewInject(R.id.desc)
        private TextView mDescTextView;

        public ServiceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // Injection must come before updateCheckedStatus, which uses mSelectButton.
            InjectUtils.injectViews(this, this);
            updateCheckedStatus();
        }

        /**
         * Called after inflation, when the price and description views have been injected; it
         * shows the price with a yuan sign.
         */
        public void setService(MKAddedServiceType serviceType, MkAddedService mkService) {
            mServiceType = serviceType;
            mMkService = mkService;
            mPriceTextView.setText("￥" + NumberUtil.getFormatPrice(mkService.getService_price()));
            mDescTextView.setText(mkService.getService_name());
        }

        public MKAddedServiceType getServiceType() {
            return mServiceType;
        }

        public MkAddedService getMkService() {
            return mMkService;
        }

        /**
         * Stores the flag and mirrors it on the button; this is the only way the checked state
         * changes.
         */
        public void check(boolean isChecked) {
            mChecked = isChecked;
            updateCheckedStatus();
        }

        private void updateCheckedStatus() {
            if (mChecked) {
                mSelectButton.check(true);
            } else {
                mSelectButton.check(false);
            }
        }

        public boolean isChecked() {
            return mChecked;
        }
    }

}
