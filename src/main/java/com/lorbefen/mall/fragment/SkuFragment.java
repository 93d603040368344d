/*
 * Runs the bottom-sheet picker on the item detail screen. The user chooses one value for each
 * property category, a quantity and optional add-on services, and then reports the chosen SKU
 * through SkuListener. Properties are kept as one Bits mask per category, with one bit per value.
 * initSku builds these masks for every in-stock SKU. Each click changes mSelectedProperties, then
 * analyseAvailableProperties recomputes which SKUs still match and which values stay clickable,
 * and refreshSkuState redraws the summary, price, image and quantity. The confirm button stays
 * enabled only while checkHigoOk finds the cross-border order limit is not reached.
 */
package com.lorbefen.mall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKAddedServiceType;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.item.get.MkAddedService;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.model.higo.HigoData;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lifecycle order matters: onCreateView binds the fragment's own views, onActivityCreated reads
 * the item and action (init), and only then does initView() build the attribute rows, because that
 * build needs item, mMainImageUrl and attrLayout to be set.
 */
public class SkuFragment extends BaseFragment implements View.OnClickListener {

    private static final boolean DEBUG = true;
    private static final String TAG = "SkuFragment";

    private LinearLayout attrLayout;
    private TextView mSelectedSkuSnapShot;
    private ImageView skuImage;
    private String mMainImageUrl;
    private String mItemCurrentPrice;
    private TextView mCurrentPriceView;
    private TextView mNumberText;
    private MKItem item;
    private View mTaxGroup;
    private TextView mTaxRateView;
    private View mHintLayout;
    private TextView mHintTextView;
    private ViewGroup mServiceContent;
    private ViewGroup mServiceBlock;
    /**
     * Groups the ServiceView rows by their service type object so the click listener can uncheck
     * same-type rows and getChosenService can pick at most one row per type.
     */
    private HashMap<MKAddedServiceType, List<ServiceView>> mServiceViewListMap = new HashMap<MKAddedServiceType, List<ServiceView>>();

    /**
     * Stores the action in the arguments because init reads it back from there, not from the
     * field.
     */
    public static SkuFragment getInstance(int action) {
        SkuFragment skuFragment = new SkuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        skuFragment.setArguments(bundle);
        return skuFragment;
    }

    /**
     * Expects the arguments bundle to exist, as getInstance creates it; the field and the bundle
     * are updated together so a later init keeps the same value.
     */
    public void setAction(int action) {
        getArguments().putInt("action", action);
        this.action = action;
    }

    public SkuFragment() {
    }

    /**
     * Tells the caller what the confirm is for. Action 2 shows the buy bottom bar instead of the
     * normal one, and closing the sheet reports 3.
     */
    private int action = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sku_n, null);
        initView(view);
        // Reads the session info that checkHigoOk and disableHigoable use for the cross-border
        // limit checks and the hint text.
        mBizInfo = MKStorage.getBizInfo();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initView();
    }

    public SkuListener skuListener;

    /**
     * Receives the result. The SKU is null when the sheet is closed, services holds at most one
     * service per type, and action is the value this fragment held at that moment.
     */
    public interface SkuListener {
        public void getSkuUid(MKItemSku skuUid, int num, List<MkAddedService> services, int action);
    }

    public void setSkuListener(SkuListener skuListener) {
        this.skuListener = skuListener;
    }

    private View mConfirmButton;

    /**
     * Only looks up views inside the fragment layout; views in the hosting activity are bound
     * later in initView().
     */
    private void initView(View v) {
        mServiceBlock = (ViewGroup) v.findViewById(R.id.service_block);
        mServiceContent = (ViewGroup) v.findViewById(R.id.service_content);
        mSelectedSkuSnapShot = (TextView) v.findViewById(R.id.sku_desc);
        mConfirmButton = v.findViewById(R.id.sku_confirm);
        mCurrentPriceView = (TextView) v.findViewById(R.id.sku_price);
        attrLayout = (LinearLayout) v.findViewById(R.id.sku_item_attr);
        mNumberText = (TextView) v.findViewById(R.id.sku_number);
        mTaxGroup = v.findViewById(R.id.tax);
        mTaxRateView = (TextView) v.findViewById(R.id.tax_rate);
        mHintLayout = v.findViewById(R.id.hint_layout);
        mHintTextView = (TextView) v.findViewById(R.id.number_hint);
    }

    private void init() {
        // Assumes the host is DetailActivity and that its mkItem is already loaded; every later
        // step reads item.
        DetailActivity activity = (DetailActivity) getActivity();
        item = activity.mkItem;
        action = getArguments().getInt("action");

        // Takes the first image of type 1 with a non-empty URL as the main image. If none exists,
        // mMainImageUrl stays null and the image loads in initView() and refreshSkuState are
        // skipped.
        for (MKItemImage mkItemImage : item.getItem_image_list()) {
            if (mkItemImage.getImage_type() == 1) {
                String url = mkItemImage.getImage_url();
                if (!TextUtils.isEmpty(url)) {
                    mMainImageUrl = mkItemImage.getImage_url();
                    break;
                }
            }
        }
    }

    /**
     * Only the in-stock SKUs. Its indices are shared with mSkuBitsList and with the entries of
     * mAvailableSkuPath.
     */
    private MKItemSku[] mSkuList;
    /**
     * For each entry of mSkuList, one Bits per category in mSkuCategoryList order, each with at
     * most one bit set.
     */
    private List<Bits[]> mSkuBitsList = new ArrayList<Bits[]>();
    /**
     * Category names, in the order the grouping HashMap iterates them; this order, not the server
     * order, fixes every category index below.
     */
    private List<String> mSkuCategoryList = new ArrayList<String>();
    /**
     * The values of each category, parallel to mSkuCategoryList; a value's position here is its
     * bit position in every Bits of that category.
     */
    private List<List<MKItemSkuProperty>> mSkuPropertySetList = new ArrayList<List<MKItemSkuProperty>>();
    /**
     * One row holder per category, parallel to mSkuCategoryList.
     */
    private List<SkuCategoryViewHolder> mPropertyCategoryHolders = new ArrayList<SkuCategoryViewHolder>();
    /**
     * The user's choice per category. All-zero means nothing is chosen; selectProperty keeps it to
     * at most one set bit.
     */
    private Bits[] mSelectedProperties;
    /**
     * Per category, the values that can still be clicked given the other choices; rebuilt by
     * analyseAvailableProperties.
     */
    private Bits[] mAvailableProperties;
    /**
     * Indices into mSkuList of the SKUs that match every chosen value.
     */
    private ArrayList<Integer> mAvailableSkuPath;
    /**
     * Rebuilt by updateSkuSnapShot; isSkuSelected compares its size with the category count, so it
     * must be refreshed before that check.
     */
    private ArrayList<MKItemSkuProperty> mSelectedPropertyItems = new ArrayList<MKItemSkuProperty>();
    BizInfo mBizInfo;
    /**
     * Starts true so confirm is allowed until checkHigoOk finds the limit reached.
     */
    private boolean mPassHigoLimit = true;

    private void initSku() {
        MKItemSku[] skuArray = item.getItem_sku_list();
        MKItemSkuProperty[] skuPropertyArray = item.getSku_property_list();

        // DEBUG is a constant true, so these dumps to the debug log always run; they only read
        // state.
        if (DEBUG) {
            String buffer = "\nraw sku list:\n";
            for (MKItemSku sku : skuArray) {
                MKItemSkuProperty[] skuProps = sku.getSku_property_list();
                for (MKItemSkuProperty skuProp : skuProps) {
                    buffer += skuProp.getValue() + ":";
                }
                buffer += " -> " + sku.getStock_num() + "\n";
            }
            Log.d(TAG, buffer);
        }

        // step 1
        // 去掉库存为0的商品
        ArrayList<MKItemSku> availableSkuList = new ArrayList<MKItemSku>();
        // Only in-stock SKUs take part in matching, so a value whose SKUs all have zero stock can
        // never become clickable. The raw skuArray is still used for the single-SKU check at the
        // end.
        for (MKItemSku sku : skuArray) {
            if (sku.getStock_num() > 0) {
                availableSkuList.add(sku);
            }
        }
        mSkuList = new MKItemSku[availableSkuList.size()];
        availableSkuList.toArray(mSkuList);

        // step 2
        // 整理出所有的属性类别
        HashMap<String, List<MKItemSkuProperty>> propertyMap = new HashMap<String, List<MKItemSkuProperty>>();
        // Groups the item's full property list by name, so each category list keeps the values in
        // the order the server sent them. A value listed twice appears twice and gets two bits.
        for (MKItemSkuProperty property : skuPropertyArray) {
            List<MKItemSkuProperty> category;
            if (propertyMap.containsKey(property.getName())) { // 之前加入过该类别
                category = propertyMap.get(property.getName());
            } else {
                category = new ArrayList<MKItemSkuProperty>();
                propertyMap.put(property.getName(), category);
            }
            category.add(property);
        }

        // Category index i is fixed here and used for mSkuCategoryList, mPropertyCategoryHolders
        // and mSkuPropertySetList alike, which keeps the three lists aligned.
        Iterator<Map.Entry<String, List<MKItemSkuProperty>>> iterator = propertyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<MKItemSkuProperty>> entry = iterator.next();
            mSkuCategoryList.add(entry.getKey());
            // Constructing the holder inflates a row and adds it to attrLayout immediately, so
            // rows appear in this iteration order.
            mPropertyCategoryHolders.add(new SkuCategoryViewHolder(attrLayout, entry.getKey()));

            List<MKItemSkuProperty> value = entry.getValue();
            mSkuPropertySetList.add(value);
        }
        // Adds the value buttons in list order, so a button's index in the holder matches its bit
        // position in the category's Bits.
        for (int i = 0; i < mSkuPropertySetList.size(); i++) {
            List<MKItemSkuProperty> category = mSkuPropertySetList.get(i);
            SkuCategoryViewHolder holder = mPropertyCategoryHolders.get(i);
            for (MKItemSkuProperty set : category) {
                holder.addProperty(set);
            }
        }

        // step 4
        // 根据mSkuCategoryList对每个sku的属性进行规整，同时转化成Bits
        for (MKItemSku sku : mSkuList) {
            // Walks categories in index order, so position j of the array holds category j when
            // the SKU carries exactly one property of each category.
            List<Bits> skuBitList = new ArrayList<Bits>();
            for (String category : mSkuCategoryList) { // for each category
                for (MKItemSkuProperty property : sku.getSku_property_list()) {
                    if (property.getName().equals(category)) {
                        skuBitList.add(getSkuPropertyBits(category, property));
                    }
                }
            }
            mSkuBitsList.add(skuBitList.toArray(new Bits[0]));
        }

        // step 5
        // initialize the select property array
        mSelectedProperties = new Bits[mSkuCategoryList.size()];
        // Every category starts unselected, with an all-zero mask sized to its value count.
        for (int i = 0; i < mSelectedProperties.length; i++) {
            mSelectedProperties[i] = new Bits(mSkuPropertySetList.get(i).size());
        }

        if (DEBUG) {
            logSelectedProperties();
        }

        if (DEBUG) {
            String buffer = "\nAll sku :\n";
            for (int i = 0; i < mSkuBitsList.size(); i++) {
                Bits[] properties = mSkuBitsList.get(i);
                for (int j = 0; j < mSkuCategoryList.size(); j++) {
                    Bits b = properties[j];
                    for (int k = 0; k < b.size(); k++) {
                        if (b.isEnabled(k)) {
                            buffer += mSkuPropertySetList.get(j).get(k).getValue();
                        }
                    }
                    if (j != (mSkuCategoryList.size() - 1)) {
                        buffer += ":";
                    } else {
                        buffer += "\t" + mSkuList[i].getStock_num();
                    }
                }

                buffer += "\n";
            }

            Log.d(TAG, buffer);
        }

        // With nothing selected, the match set is every in-stock SKU. So the check below is true
        // only when exactly one SKU has stock, and then its value is preselected in each category.
        // For example, a single in-stock "red:S" gets both red and S selected. The path stays
        // valid because that one SKU still matches the new selection.
        analyseAvailableProperties();
        if (mAvailableSkuPath.size() == 1) {
            for (int i = 0; i < mAvailableProperties.length; i++) {
                Bits b = mAvailableProperties[i];
                for (int j = 0; j < b.size(); j++) {
                    if (b.isEnabled(j)) {
                        selectProperty(i, j);
                        break;
                    }
                }
            }
        }

        // Uses the raw list, so an item with one SKU hides the attribute rows even if that SKU is
        // out of stock.
        if (skuArray.length == 1) {
            attrLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a mask with only the bit of the first value in the category whose text equals the
     * SKU's value. If no value matches, the mask stays all zero and that SKU can only match while
     * the category is unselected.
     */
    private Bits getSkuPropertyBits(String category, MKItemSkuProperty skuItemProperty) {
        int categoryPosition = mSkuCategoryList.indexOf(category);
        List<MKItemSkuProperty> properties = mSkuPropertySetList.get(categoryPosition);
        Bits bits = new Bits(properties.size());
        for (int i = 0; i < properties.size(); i++) {
            MKItemSkuProperty temp = properties.get(i);
            if (temp.getValue().equals(skuItemProperty.getValue())) {
                bits.enable(i);
                break;
            }
        }
        return bits;
    }

    /**
     * A selection is complete only when exactly this many SKUs still match.
     */
    private static final int FULL_VALUE = 1;

    /**
     * Order matters: updateSkuSnapShot refreshes mSelectedPropertyItems before isSkuSelected reads
     * it. The placeholder image is set before loading so a stale picture is not shown while the
     * SKU image, or the main image as fallback, loads.
     */
    private void refreshSkuState() {
        updateSkuSnapShot();
        refreshPropertyViews();
        String price = "";
        if (isSkuSelected()) {
            MKItemSku itemSku = getSelectedSku();
            price = NumberUtil.getFormatPrice(itemSku.getWireless_price());
            checkNumber();
            skuImage.setImageResource(R.drawable.loading_default_img);
            String imgUrl = itemSku.getImage_url();
            if (TextUtils.isEmpty(imgUrl)) {
                if (!TextUtils.isEmpty(mMainImageUrl)) {
                    imgUrl = mMainImageUrl;
                }
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                MKImage.getInstance().getImage(imgUrl, MKImage.ImageSize.SIZE_250, skuImage);
            }
        } else {
            // With no complete selection, the price shows the min or min~max range computed in
            // initView().
            price = mItemCurrentPrice;
        }
        mCurrentPriceView.setText(price);

        checkCanConfirm();
    }

    /**
     * Clamps the typed quantity in order: stock, per-order max, per-person limit, then per-order
     * min, where a zero limit means no limit. The min is applied last, so it wins over the others.
     * Example: quantity 10 with stock 5, max 3 and min 2 gives 5, then 3, and stays 3.
     */
    private void checkNumber() {
        long number = Integer.valueOf(mNumberText.getText().toString()).intValue();
        //1、不能大于库存数
        if (isSkuSelected() && number > getSelectedSku().getStock_num())
            number = getSelectedSku().getStock_num();
        //2、不能大于最大限购数
        if (item.getSale_max_num() != 0 && number > item.getSale_max_num())
            number = item.getSale_max_num();
        if (item.getLimit_buy_count() != 0 && number > item.getLimit_buy_count())
            number = item.getLimit_buy_count();
        //3、不能小于最小限购数
        if (item.getSale_min_num() != 0 && number < item.getSale_min_num())
            number = item.getSale_min_num();
        mNumberText.setText("" + number);
    }

    private boolean isSkuSelected() {
        // Both parts are needed: one matching SKU alone can happen with categories still open, and
        // every category chosen can still leave zero matches when no stock fits.
        return mAvailableSkuPath.size() == FULL_VALUE && mSelectedPropertyItems.size() == mSkuCategoryList.size();
    }

    private MKItemSku getSelectedSku() {
        // Valid only when isSkuSelected holds, since it reads the single remaining path entry.
        return mSkuList[mAvailableSkuPath.get(0)];
    }

    /**
     * Sets up the views owned by the activity, computes the price range, builds the SKU rows,
     * quantity tags and services, and ends with the first refreshSkuState. initSku must run before
     * that refresh because the refresh reads the masks and path it creates.
     */
    private void initView() {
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

        skuImage = (ImageView) getActivity().findViewById(R.id.sku_pic);
        if (!TextUtils.isEmpty(mMainImageUrl)) {
            MKImage.getInstance().getImage(mMainImageUrl, MKImage.ImageSize.SIZE_250, skuImage);
        }

        TextView title = (TextView) getActivity().findViewById(R.id.sku_title);
        title.setText(item.getItem_name());

        // Disables the minus button at a quantity of 1 or less; the same rule is repeated after
        // each plus or minus click.
        if (NumberUtil.strToInt(mNumberText.getText().toString()) <= 1) {
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(false);
        } else {
            getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
            getActivity().findViewById(R.id.sku_minus).setEnabled(true);
        }

        ArrayList<Long> skuCurrent = new ArrayList<Long>();
        List<Long> skuOrigin = new ArrayList<Long>();
        List<Double> skuDiscount = new ArrayList<Double>();
        // Prices come from the raw SKU list, so out-of-stock SKUs still widen the displayed range.
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            skuCurrent.add(itemSku.getWireless_price());
            skuOrigin.add(itemSku.getMarket_price());
            skuDiscount.add(1.0 * itemSku.getWireless_price() / itemSku.getMarket_price());
        }
        // Equal min and max show one price; otherwise it shows "min~max", for example 9900 and
        // 12900 formatted with the ~ between.
        if (NumberUtil.getLongMin(skuCurrent).longValue() == NumberUtil.getLongMax(skuCurrent).longValue()) {
            mItemCurrentPrice = NumberUtil.getFormatPrice(NumberUtil.getLongMin(skuCurrent));
        } else {
            mItemCurrentPrice = NumberUtil.getFormatPrice(NumberUtil.getLongMin(skuCurrent)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(skuCurrent));
        }

        initSku();

        TextView numberView = (TextView) getActivity().findViewById(R.id.number);
        StringBuilder tagBuilder = new StringBuilder();
        boolean firstElement = false;
        // When the minimum is above 1, it also becomes the starting quantity, and
        // refreshSkuState's checkNumber then clamps it. Example: min 2, max 5, no per-person limit
        // gives "2件起购，每单限购5件".
        if (item.getSale_min_num() > 1) {//最小购买数
            tagBuilder.append(item.getSale_min_num()).append("件起购");
            mNumberText.setText(String.valueOf(item.getSale_min_num()));
            firstElement = true;
        }
        //每单限购
        if (item.getSale_min_num() > 1 && item.getSale_max_num() > 0 && item.getSale_max_num() >= item.getSale_min_num()) {
            if (firstElement) {
                tagBuilder.append("，");
            }
            tagBuilder.append("每单限购").append(item.getSale_max_num()).append("件");
            firstElement = true;
        }
        // Any positive per-person limit is shown. The "，" separator is added only after an earlier
        // tag, and the label is left untouched when no tag applies.
        if (item.getLimit_buy_count() > 0) { //每人允许的最大购买数
            if (firstElement) {
                tagBuilder.append("，");
            }
            tagBuilder.append("每人限购").append(item.getLimit_buy_count()).append("件");
            firstElement = true;
        }
        if (firstElement) {
            numberView.setText(tagBuilder.toString());
        }

        // Builds a header for each service type followed by its service rows, and registers every
        // row in mServiceViewListMap under its type so the click listener can treat a type as a
        // single-choice group.
        if (item.getService_type_list() != null
                && item.getService_type_list().size() > 0) {
            mServiceBlock.setVisibility(View.VISIBLE);
            mServiceContent.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(mServiceBlock.getContext());
            for (int i = 0; i < item.getService_type_list().size(); i++) {
                MKAddedServiceType mkAddedServiceType = item.getService_type_list().get(i);
                TextView header = (TextView) inflater.inflate(R.layout.view_service_header_in_sku_fragment, mServiceContent, false);
                header.setText(mkAddedServiceType.getType_name());
                mServiceContent.addView(header);

                for (MkAddedService mkAddedService : mkAddedServiceType.getService_list()) {
                    // The row layout's root must be a ServiceView, which binds its child views in
                    // onFinishInflate before setService fills them.
                    ServiceView serviceView = (ServiceView) inflater.inflate(R.layout.view_service_in_sku_fragment, mServiceContent, false);
                    serviceView.setService(mkAddedServiceType, mkAddedService);

                    if (mServiceViewListMap.get(mkAddedServiceType) == null) {
                        mServiceViewListMap.put(mkAddedServiceType, new ArrayList<ServiceView>());
                    }
                    mServiceViewListMap.get(mkAddedServiceType).add(serviceView);
                    serviceView.setOnClickListener(mServiceViewClickListener);
                    mServiceContent.addView(serviceView);
                }
            }
        } else {
            // With no service types, getChosenService returns an empty list when
            // item.getService_type_list() is null.
            mServiceBlock.setVisibility(View.GONE);
            mServiceBlock.removeAllViews();
        }

        // Shows the tax rate only for cross-border items that carry extra info, the same condition
        // checkHigoOk uses.
        if (item.peekIsHigo() && item.getHigo_extra_info() != null) {
            mTaxGroup.setVisibility(View.VISIBLE);
            mTaxRateView.setText(NumberUtil.toPercentage(item.getHigo_extra_info().getTax_rate()));
        } else {
            mTaxGroup.setVisibility(View.GONE);
        }

        refreshSkuState();
    }

    /**
     * For a cross-border item with a complete selection, computes the goods total as (SKU price +
     * chosen service prices) × quantity and the order price as that total plus Higos' tax. Both go
     * to Higos.reachOrderHigoLimit. Example: price 10000, one service at 500 and quantity 2 give a
     * total of 21000 before tax. Any other case clears the hint and allows confirm.
     */
    private void checkHigoOk() {
        if (Higos.hasHigoInfo(mBizInfo) && item.peekIsHigo() && item.getHigo_extra_info() != null) {
            if (!isSkuSelected()) {
                enableHigoable();
            } else {
                final int itemCount = NumberUtil.strToInt(mNumberText.getText().toString());
                final MKItemSku selectedSku = getSelectedSku();
                long skuPrice = selectedSku.getWireless_price();
                List<MkAddedService> chosenService = getChosenService();
                long servicePrice = 0;
                for (MkAddedService mkAddedService : chosenService) {
                    servicePrice += mkAddedService.getService_price();
                }
                final long toalPrice = (skuPrice + servicePrice) * itemCount;
                final long taxFee = Higos.calculateTaxFee(skuPrice, servicePrice, item.getHigo_extra_info(), itemCount);
                // The anonymous HigoData captures final copies, so the limit check sees the values
                // from this moment.
                boolean reachOrderHigoLimit = Higos.reachOrderHigoLimit(mBizInfo, new HigoData() {
                    @Override
                    public long getTotalPrice() {
                        return toalPrice;
                    }

                    @Override
                    public long getOrderPrice() {
                        return toalPrice + taxFee;
                    }

                    @Override
                    public int getHigoItemNum() {
                        return itemCount;
                    }
                });
                if (reachOrderHigoLimit) {
                    disableHigoable();
                } else {
                    enableHigoable();
                }
            }
        } else {
            enableHigoable();
        }
    }

    private void disableHigoable() {
        mHintLayout.setVisibility(View.VISIBLE);
        // Reads the message from mBizInfo's higo info, which is present here because checkHigoOk
        // only calls this after Higos.hasHigoInfo passed.
        mHintTextView.setText(mBizInfo.getHigo_info().getItem_limit_msg());
        mPassHigoLimit = false;
    }

    private void enableHigoable() {
        mHintLayout.setVisibility(View.GONE);
        mPassHigoLimit = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sku_close:
                // Closing reports action 3 with a null SKU but still passes the current quantity
                // and chosen services, then hides the sheet.
                action = 3;
                skuListener.getSkuUid(null, NumberUtil.strToInt(mNumberText.getText().toString()), getChosenService(), action);
                hideSkuFragment();
                break;
            case R.id.sku_minus:
                // Decreasing is refused at the item minimum with a toast. Otherwise the count
                // drops by one and the minus button is disabled once it reaches 1. Unlike property
                // changes, this runs only the limit check, not checkNumber.
                if (NumberUtil.strToInt(mNumberText.getText().toString()) > 1) {
                    if (NumberUtil.strToInt(mNumberText.getText().toString()) <= item.getSale_min_num() && item.getSale_min_num() > 0) {
                        UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
                        return;
                    }
                    getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                    getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                    mNumberText.setText(String.valueOf(NumberUtil.strToInt(mNumberText.getText().toString()) - 1));
                    if (NumberUtil.strToInt(mNumberText.getText().toString()) <= 1) {
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                    } else {
                        getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                        getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                    }
                    checkCanConfirm();
                }
                break;
            case R.id.sku_plus:
                // Increasing needs a complete selection and stops at stock, then at the per-order
                // max and the per-person limit when these are positive. Example: with stock 3 and
                // a count of 3, the toast is shown and the count stays 3.
                if (!isSkuSelected()) {
                    UIUtil.toast(getActivity(), "请选择商品哦");
                    return;
                }
                MKItemSku mkItemSku = getSelectedSku();
                if (NumberUtil.strToInt(mNumberText.getText().toString()) >= mkItemSku.getStock_num()) {
                    UIUtil.toast(getActivity(), "最大库存了");
                    return;
                }
                if (NumberUtil.strToInt(mNumberText.getText().toString()) >= item.getSale_max_num()) {
                    if (item.getSale_max_num() > 0) {
                        UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
                        return;
                    }
                }
                if (NumberUtil.strToInt(mNumberText.getText().toString()) >= item.getLimit_buy_count()) {
                    if (item.getLimit_buy_count() > 0) {
                        UIUtil.toast(getActivity(), "该商品最多购买" + item.getLimit_buy_count() + "件哦");
                        return;
                    }
                }
                mNumberText.setText(String.valueOf(NumberUtil.strToInt(mNumberText.getText().toString()) + 1));
                if (NumberUtil.strToInt(mNumberText.getText().toString()) <= 1) {
                    getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
                    getActivity().findViewById(R.id.sku_minus).setEnabled(false);
                } else {
                    getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
                    getActivity().findViewById(R.id.sku_minus).setEnabled(true);
                }
                checkCanConfirm();
                break;
            case R.id.sku_confirm:
                confirm(action);
                break;
            default:
                break;
        }
    }

    /**
     * Makes each service type act like a single choice that can also be cleared. The new state is
     * read before all rows of the type are unchecked, so clicking a checked row leaves the whole
     * type empty, and clicking an unchecked row leaves only that row checked.
     */
    private View.OnClickListener mServiceViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceView serviceView = (ServiceView) v;
            boolean toCheck = !serviceView.isChecked();
            List<ServiceView> serviceViewList = mServiceViewListMap.get(serviceView.getServiceType());
            if (serviceView != null) {
                for (ServiceView sameTypeService : serviceViewList) {
                    sameTypeService.check(false);
                }
                serviceView.check(toCheck);
                checkCanConfirm();
            }
        }
    };

    /**
     * Runs the cross-border check first because it sets mPassHigoLimit, which then decides the
     * confirm button's state.
     */
    private void checkCanConfirm() {
        checkHigoOk();
        if (mPassHigoLimit) {
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the summary text and mSelectedPropertyItems together from the selection masks in
     * category order. A value with an empty name or value is still counted as selected but left
     * out of the text.
     */
    private void updateSkuSnapShot() {
        String snapShot = "";
        mSelectedPropertyItems.clear();
        for (int j = 0; j < mSkuPropertySetList.size(); j++) { // for each category
            Bits b = mSelectedProperties[j];
            if (!b.equalZero()) {
                for (int k = 0; k < b.size(); k++) {
                    if (b.isEnabled(k)) {
                        MKItemSkuProperty property = mSkuPropertySetList.get(j).get(k);
                        mSelectedPropertyItems.add(property);
                        if (!TextUtils.isEmpty(property.getName()) && !TextUtils.isEmpty(property.getValue())) {
                            if (snapShot.length() > 0) {
                                snapShot += ", ";
                            }
                            snapShot += property.getName() + ": " + property.getValue();
                        }
                    }
                }
            }
        }
        mSelectedSkuSnapShot.setText(snapShot);
    }

    /**
     * With a complete selection, checks the per-order min and max again before reporting and
     * hiding. Otherwise it lists every category still unselected after "请选择", joined with nothing
     * between them; for example, both colour and size open give "请选择颜色尺码" when listed in that
     * order.
     */
    private void confirm(int action) {
        if (isSkuSelected()) {
            MKItemSku mkItemSku = getSelectedSku();
            if (NumberUtil.strToInt(mNumberText.getText().toString()) < item.getSale_min_num() && item.getSale_min_num() > 0) {
                UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
            } else if (NumberUtil.strToInt(mNumberText.getText().toString()) > item.getSale_max_num() && item.getSale_max_num() > 0) {
                UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
            } else {
                skuListener.getSkuUid(mkItemSku, NumberUtil.strToInt(mNumberText.getText().toString()), getChosenService(), action);
                hideSkuFragment();
            }
        } else {
            String tip = "请选择";
            for (int i = 0; i < mSkuCategoryList.size(); i++) {
                if (mSelectedProperties[i].equalZero()) {
                    tip += mSkuCategoryList.get(i);
                }
            }
            UIUtil.toast(getActivity(), tip);
        }
    }

    /**
     * Returns at most one service per type, following the item's type order; within a type, the
     * first checked row wins.
     */
    private List<MkAddedService> getChosenService() {
        List<MkAddedService> serviceList = new ArrayList<MkAddedService>();
        if (item.getService_type_list() == null) {
            return serviceList;
        }
        for (MKAddedServiceType mkAddedServiceType : item.getService_type_list()) {
            List<ServiceView> serviceViewList = mServiceViewListMap.get(mkAddedServiceType);
            if (serviceViewList != null) {
                for (ServiceView serviceView : serviceViewList) {
                    if (serviceView.isChecked()) {
                        serviceList.add(serviceView.getMkService());
                        break;
                    }
                }
            }
        }
        return serviceList;
    }

    /**
     * commitAllowingStateLoss lets the hide proceed even after the activity has saved its state.
     * The hide targets whatever fragment is registered under the tag "sku".
     */
    private void hideSkuFragment() {
        ((DetailActivity) getActivity()).findViewById(R.id.detail_background).setVisibility(View.GONE);
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .hide(getActivity().getSupportFragmentManager().findFragmentByTag("sku")).commitAllowingStateLoss();
    }

    /**
     * Called after every property click; recomputes matches before refreshing, because the refresh
     * reads mAvailableSkuPath and mAvailableProperties.
     */
    private void onSelectedPropertiesChange() {
        if (DEBUG) {
            logSelectedProperties();
        }

        analyseAvailableProperties();
        refreshSkuState();
    }

    /**
     * Example: colours {red, blue}, sizes {S, M}, stock for red:S and blue:M. Choosing red leaves
     * only red:S in the path, so for the open size only S is enabled. For colour itself, the match
     * that skips colour keeps both SKUs, so blue stays clickable as an alternative.
     */
    private void analyseAvailableProperties() {
        Bits[] availableProperties = new Bits[mSkuCategoryList.size()];
        for (int i = 0; i < availableProperties.length; i++) {
            Bits b = new Bits(mSkuPropertySetList.get(i).size());
            availableProperties[i] = b;
        }

        // step 2. calculate available sku list
        HashSet<Integer> selectedSet = new HashSet<Integer>();
        // Splits category indices by whether they have a choice; both sets feed the two passes
        // below.
        HashSet<Integer> unSelectedSet = new HashSet<Integer>();
        for (int i = 0; i < mSelectedProperties.length; i++) {
            if (mSelectedProperties[i].equalZero()) {
                unSelectedSet.add(i);
            } else {
                selectedSet.add(i);
            }
        }

        // Passes the chosen categories, so the path keeps the SKUs whose mask equals the choice in
        // every chosen category; with nothing chosen, this is all of mSkuList.
        mAvailableSkuPath = getAvailablePath(selectedSet);
        if (DEBUG) {
            String buffer = "\nAvailable sku :\n";
            for (int i : mAvailableSkuPath) {
                Bits[] properties = mSkuBitsList.get(i);
                for (int j = 0; j < mSkuCategoryList.size(); j++) {
                    Bits b = properties[j];
                    for (int k = 0; k < b.size(); k++) {
                        if (b.isEnabled(k)) {
                            buffer += mSkuPropertySetList.get(j).get(k).getValue();
                        }
                    }
                    if (j != (mSkuCategoryList.size() - 1)) {
                        buffer += ":";
                    } else {
                        buffer += "\t" + mSkuList[i].getStock_num();
                    }
                }

                buffer += "\n";
            }

            Log.d(TAG, buffer);
        }

        // step 3. calculate the available properties for the unselected category
        for (int i : unSelectedSet) {
            // An open category enables the union of the values used by the matching SKUs; with an
            // empty path, it stays all zero.
            for (int pathIndex : mAvailableSkuPath) {
                Bits[] properties = mSkuBitsList.get(pathIndex);
                availableProperties[i] = availableProperties[i].or(properties[i]);
            }
        }

        // step 4. calculate the available properties for the selected category
        List<Integer> availableSkuList = new ArrayList<Integer>();
        // A chosen category is matched against every other choice but not its own, so switching to
        // another value in the same category stays possible.
        for (int i : selectedSet) {
            ArrayList<Integer> filterList = getAvailablePath(selectedSet, i);
            for (int pathIndex : filterList) {
                Bits[] properties = mSkuBitsList.get(pathIndex);
                availableProperties[i] = availableProperties[i].or(properties[i]);
            }
        }
        // Replaced as a whole rather than edited in place, so refreshPropertyViews always sees a
        // complete set.
        mAvailableProperties = availableProperties;
    }

    private void refreshPropertyViews() {
        for (int i = 0; i < mPropertyCategoryHolders.size(); i++) {
            mPropertyCategoryHolders.get(i).refreshProperties(mAvailableProperties[i], mSelectedProperties[i]);
        }
    }

    /**
     * Keeps each SKU index whose mask equals mSelectedProperties in every category of the given
     * set; an empty set keeps every index.
     */
    private ArrayList<Integer> getAvailablePath(Set<Integer> unselectedSet) {
        ArrayList<Integer> availableSkuList = new ArrayList<Integer>();
        for (int j = 0; j < mSkuBitsList.size(); j++) {
            Bits[] properties = mSkuBitsList.get(j);
            boolean isAdd = true;
            for (int k : unselectedSet) {
                if (!properties[k].equals(mSelectedProperties[k])) {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd) {
                availableSkuList.add(j);
            }
        }

        return availableSkuList;
    }

    /**
     * Same match as above, except that category keyPosition is ignored.
     */
    private ArrayList<Integer> getAvailablePath(Set<Integer> unselectedSet, int keyPosition) {
        ArrayList<Integer> availableSkuList = new ArrayList<Integer>();
        for (int j = 0; j < mSkuBitsList.size(); j++) {
            Bits[] properties = mSkuBitsList.get(j);
            boolean isAdd = true;
            for (int k : unselectedSet) {
                if (k == keyPosition) { // just skip this category
                    continue;
                }

                if (!properties[k].equals(mSelectedProperties[k])) {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd) {
                availableSkuList.add(j);
            }
        }

        return availableSkuList;
    }

    private void logSelectedProperties() {
        String buffer = "\nselected properties\n";
        for (Bits b : mSelectedProperties) {
            for (int i = 0; i < b.size(); i++) {
                if (b.isEnabled(i)) {
                    buffer += "1";
                } else {
                    buffer += "0";
                }
            }

            buffer += "\n";
        }
        Log.d(TAG, buffer);
    }

    /**
     * Replaces the category mask with a fresh one holding only the new bit, which drops any
     * earlier value in that category.
     */
    private void selectProperty(int categoryPosition, int propertyPosition) {
        Bits b = mSelectedProperties[categoryPosition];
        Bits mask = b.sameSize();
        mask.enable(propertyPosition);
        mSelectedProperties[categoryPosition] = mask;
    }

    /**
     * Clears the bit in place; with one bit per category, this leaves the category unselected.
     */
    private void unSelectProperty(int categoryPosition, int propertyPosition) {
        Bits b = mSelectedProperties[categoryPosition];
        b.disable(propertyPosition);
    }

    /**
     * Fixed-size bit set packed into 32-bit words; a position p lives in word p / 32 at bit p %
     * 32. Example: size 33 needs 2 words, and position 33 is bit 1 of word 1.
     */
    private class Bits implements Cloneable {
        private int size;
        private int[] bits;

        private int arraySize = 1;

        public Bits(int size) {
            // Sizes below 1 are rejected; every category has at least one value, so its masks
            // always pass.
            if (size < 1) {
                throw new RuntimeException("size should at less 1");
            }
            this.size = size;
            // Rounds up to whole words, so size 32 gives 1 word and size 33 gives 2.
            arraySize = size / 32 + (size % 32 > 0 ? 1 : 0);
            bits = new int[arraySize];
        }

        public Bits(Bits bits) {
            this.size = bits.size;
            this.arraySize = bits.size;
            this.bits = Arrays.copyOf(bits.bits, bits.size);
        }

        @Override
        protected Bits clone() throws CloneNotSupportedException {
            return new Bits(this);
        }

        public void enable(int position) {
            int bitsPosition = position / 32;
            int inArrayPosition = position % 32;
            bits[bitsPosition] |= (1 << inArrayPosition);
        }

        public void disable(int position) {
            int bitsPosition = position / 32;
            int inArrayPosition = position % 32;
            bits[bitsPosition] &= ~(1 << inArrayPosition);
        }

        public boolean isEnabled(int position) {
            int bitsPosition = position / 32;
            int inArrayPosition = position % 32;
            return (bits[bitsPosition] & (1 << inArrayPosition)) != 0;
        }

        /**
         * Returns a new all-zero set of the same size; the receiver is not changed.
         */
        public Bits sameSize() {
            Bits bs = new Bits(this.size);
            return bs;
        }

        public boolean equalZero() {
            for (int b : bits) {
                if (b != 0) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Returns a new set and leaves both inputs as they are, which is why callers assign the
         * result back.
         */
        public Bits or(Bits b) {
            if (this.size != b.size) {
                throw new RuntimeException("bits size is not equal");
            }

            Bits bs = sameSize();
            for (int i = 0; i < arraySize; i++) {
                bs.bits[i] = bits[i] | b.bits[i];
            }

            return bs;
        }

        public Bits and(Bits bs) {
            if (this.size != bs.size) {
                throw new RuntimeException("bits size is not equal");
            }

            Bits ret = sameSize();
            for (int i = 0; i < arraySize; i++) {
                ret.bits[i] = bits[i] & bs.bits[i];
            }

            return ret;
        }

        public boolean contains(Bits b) {
            if (this.size != b.size) {
                throw new RuntimeException("the two Bits have different size");
            }

            for (int i = 0; i < b.size; i++) {
                if ((bits[i] & b.bits[i]) != b.bits[i]) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Takes a Bits parameter, so it overloads rather than overrides Object.equals; it compares
         * the argument's word count of words.
         */
        public boolean equals(Bits bits) {
            if (this == bits) {
                return true;
            }
            for (int i = 0; i < bits.arraySize; i++) {
                if (this.bits[i] != bits.bits[i]) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public String toString() {
            String ret = "";
            ret += "size : " + size + " -> ";
            for (int i = 0; i < size; i++) {
                ret += isEnabled(i) ? "1" : "0";
            }

            return ret;
        }

        public int size() {
            return size;
        }
    }

    /**
     * SkuCategoryViewHolder
     * 一个SkuCategoryViewHolder对应一类属性，如颜色，尺码
     */
    private class SkuCategoryViewHolder {
        /**
         * One row per category: a name label and a container for the value buttons.
         */
        @ViewInject(R.id.sku_item_name)
        TextView mCategoryTextView;
        @ViewInject(R.id.sku_item_layout)
        ViewGroup mPropertyContainer;
        List<View> mPropertyViews = new ArrayList<View>();
        String mCategory;

        public SkuCategoryViewHolder(ViewGroup parent, String category) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_item, parent, false);
            // Must run before the label is used on the next lines, because it fills the annotated
            // view fields from the inflated row.
            InjectUtils.injectViews(this, view);
            mCategory = category;
            mCategoryTextView.setText(category + ": ");
            parent.addView(view);
        }

        public void addProperty(MKItemSkuProperty skuProperty) {
            mPropertyViews.add(buildPropertyView(skuProperty.getValue()));
        }

        /**
         * The click flips the button's selected state and maps it to category and bit positions
         * through mSkuCategoryList and mPropertyViews. The following refresh then resets every
         * button's selected state from the masks, so choosing a second value in a category clears
         * the first on screen.
         */
        private View buildPropertyView(String name) {
            TextView view = (TextView) LayoutInflater.from(mCategoryTextView.getContext()).inflate(R.layout.sku_item_attr, mPropertyContainer, false);
            view.setText(name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    int categoryPosition = mSkuCategoryList.indexOf(mCategory);
                    int propertyPosition = mPropertyViews.indexOf(v);
                    if (v.isSelected()) {
                        selectProperty(categoryPosition, propertyPosition);
                    } else {
                        unSelectProperty(categoryPosition, propertyPosition);
                    }

                    onSelectedPropertiesChange();
                }
            });
            mPropertyContainer.addView(view);
            return view;
        }

        @Deprecated
        public void enableProperties(Bits enableBits) {
            for (int i = 0; i < mPropertyViews.size(); i++) {
                mPropertyViews.get(i).setEnabled(enableBits.isEnabled(i));
            }
        }

        /**
         * Enables each button from the available mask and selects it from the chosen mask, both
         * indexed by the button's position.
         */
        public void refreshProperties(Bits enableBits, Bits states) {
            for (int i = 0; i < mPropertyViews.size(); i++) {
                mPropertyViews.get(i).setEnabled(enableBits.isEnabled(i));
                mPropertyViews.get(i).setSelected(states.isEnabled(i));
            }
        }
    }

    /**
     * One add-on service row inflated from XML; it keeps its own checked flag and mirrors it on
     * the check button.
     */
    public static class ServiceView extends LinearLayout {
        @ViewInject(R.id.desc)
        private TextView mDescTextView;
        @ViewInject(R.id.price)
        private TextView mPriceTextView;
        @ViewInject(R.id.select_lay)
        private ViewGroup mSelectLayout;
        @ViewInject(R.id.select_button)
        private CheckButton mSelectButton;
        private MKAddedServiceType mServiceType;
        private MkAddedService mMkService;
        private boolean mChecked = false;


        public ServiceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // Binds the child views and then shows the initial unchecked state; this has to happen
            // here, since the views do not exist before inflation finishes.
            InjectUtils.injectViews(this, this);
            updateCheckedStatus();
        }

        public void setService(MKAddedServiceType mkAddedServiceType, MkAddedService mkAddedService) {
            mServiceType = mkAddedServiceType;
            mMkService = mkAddedService;
            // Shows the price with a ￥ prefix, formatted by NumberUtil, next to the service name.
            mPriceTextView.setText("￥" + NumberUtil.getFormatPrice(mkAddedService.getService_price()));
            mDescTextView.setText(mkAddedService.getService_name());
        }

        public MKAddedServiceType getServiceType() {
            return mServiceType;
        }

        public MkAddedService getMkService() {
            return mMkService;
        }

        public void check(boolean check) {
            mChecked = check;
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
