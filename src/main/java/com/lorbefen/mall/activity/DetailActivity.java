/*
 * Shows one product's detail page. It reads the item uid from either a deep-link URI or an intent
 * extra, requests the item from MKItemCenter, and on success places fragments into containers
 * chosen by item type, then fills the brand, shop, label, SKU, stock and tax rows. A scroll
 * listener fades the title bar in and switches the top buttons between white and black icons,
 * recording that state in topBtnBlackMark so collectTextColorHandle can pick the collect icon's
 * colour. The collect icon's tag ("collect" or "collected") is the favourite state shared by
 * setupView, collectHandle and its callbacks. When the user is not logged in, a LoginEvent
 * carrying "detail-collect" replays the collect action after login.
 */
package com.lorbefen.mall.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemBizProperty;
import com.brilelia.lib.business.item.get.MKItemData;
import com.brilelia.lib.business.item.get.MKItemLabel;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.BrickLayout;
import com.brilelia.uikit.component.IconFontTextView;
import com.brilelia.uikit.feature.features.ParallaxScrollFeature;
import com.brilelia.uikit.feature.view.TScrollView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.DetailBannerFragment;
import com.lorbefen.mall.fragment.DetailFragment;
import com.lorbefen.mall.fragment.DetailMarketingFragment;
import com.lorbefen.mall.fragment.DetailNormalFragment;
import com.lorbefen.mall.fragment.DetailWebFragment;
import com.lorbefen.mall.fragment.ItemShopInfoFragment;
import com.lorbefen.mall.fragment.NormalItemDetailFragment;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Business settings loaded from MKStorage in initData; read by the tax-rate row condition and
     * by the tax dialog's threshold.
     */
    BizInfo mBizInfo;

    public static final int ADD_CART_ACTION = 0;
    public static final int NOW_BUY_ACTION = 1;
    public static final int ITEM_SELECT_ACTION = 2;
    public static final int ITEM_SELECT_SHOW = 3;
    private TextView errorText;
    /**
     * True once the title bar has reached full opacity and the top icons use their black variants;
     * decides the collect icon's colour while it is not collected.
     */
    private boolean topBtnBlackMark = false;
    private RelativeLayout mTitleBar;
    /**
     * Null until getItemData succeeds, which is why several click branches check it before acting.
     */
    public MKItem mkItem;
    private MKItemData mMKItemData;
    private RelativeLayout haveLayout, noLayout;
    private IconFontTextView mCollect;
    /**
     * Taken from the deep link's item_uid query parameter or from the item_uid extra; stays null
     * if neither is present, and is also reused to build the share URL.
     */
    private String mItemUid;
    /**
     * The full deep-link URI; sharing falls back to it when no selfCode is stored.
     */
    private String url;

    /**
     * Built lazily on the first tax hint tap and reused afterwards, so its figures reflect the
     * item as it was at that first tap.
     */
    private MarketingRuleDialog mTaxFeeDialog;
    /**
     * One ListView reused across label dialogs; it is detached from its previous parent before
     * each reuse because a view can have only one parent.
     */
    private ListView labelDialogList;
    private ItemShopInfoFragment shopInfoFragment;
    private DetailBannerFragment detailBannerFragment;
    /**
     * Set only in the default item-type branch; onKeyDown gives it the first chance to consume
     * Back.
     */
    private DetailFragment mDetailFragment;

    /**
     * Entry for callers that know the uid; it uses the item_uid extra, which initData reads on the
     * non-deep-link path.
     */
    public static void start(Activity activity, String item_uid) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("item_uid", item_uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_3);
        // The order below matters: views are injected and looked up before the request so its
        // callbacks can use haveLayout, noLayout and errorText, and initData must set mItemUid
        // before getItemData sends it.
        InjectUtils.injectViews(this);
        showLoading(true);
        initData();
        initView();
        getItemData();
        // Registers for LoginEvent so onEventMainThread can resume a collect action started before
        // login.
        initEventBus(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no LoginEvent is delivered to this activity after it is
        // destroyed.
        destroyEventBus(this);
        super.onDestroy();
    }

    private void initData() {
        if (getIntent() != null) {
            // Deep links carry the uid and an optional self_code in the query; a non-empty
            // self_code is stored under "preCode".
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = (Uri) getIntent().getData();
                if (uri != null) {
                    url = uri.toString();
                    mItemUid = uri.getQueryParameter("item_uid");
                    String preCode = uri.getQueryParameter("self_code");
                    if (!TextUtils.isEmpty(preCode)) {
                        MKStorage.setStringValue("preCode", preCode);
                    }
                }
            } else {
                // Plain launches such as start() pass the uid as an extra instead.
                mItemUid = getIntent().getStringExtra("item_uid");
            }

        } else {
            // With no intent mItemUid stays null; mBizInfo is still loaded below.
            UIUtil.toast(this, "参数不合法");
        }
        mBizInfo = MKStorage.getBizInfo();
    }

    private void initView() {
        TScrollView mScrollView = (TScrollView) findViewById(R.id.scrollview);
        mTitleBar = (RelativeLayout) findViewById(R.id.titlebar);
        haveLayout = (RelativeLayout) findViewById(R.id.detail_have_good);
        noLayout = (RelativeLayout) findViewById(R.id.detail_no_good);
        errorText = (TextView) findViewById(R.id.detail_no_good_text);
        final ImageView back = (ImageView) findViewById(R.id.back);
        final ImageView goHome = (ImageView) findViewById(R.id.goHome);
        final IconFontTextView collect = (IconFontTextView) findViewById(R.id.collect);
        mCollect = collect;
        final ImageView more = (ImageView) findViewById(R.id.more);

        ParallaxScrollFeature feature = (ParallaxScrollFeature) mScrollView.findFeature(ParallaxScrollFeature.class);
        feature.setOnScrollChangedListener(new ParallaxScrollFeature.ScrollChangedListener() {
            @Override
            public void onScrollChangedListener(int x, int y, int oldX, int oldY) {
                ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.default_title_bg));
                // Scroll offset is divided by 5 and clamped to 0..100, then scaled to 0..255, so 0
                // to 500 px maps linearly to alpha; for example y=250 gives 50 and alpha 127, and
                // any y of 500 or more gives 255.
                y = y / 5;
                y = y >= 0 ? y : 0;
                y = y > 100 ? 100 : y;
                int alpha = (int) (255 * (y / 100.0f));
                drawable.setAlpha(alpha);
                mTitleBar.setBackgroundDrawable(null);
                mTitleBar.setBackgroundDrawable(drawable);

                // The round button backgrounds fade inversely to the bar, so at alpha 255 the
                // rings are fully transparent and at alpha 0 fully opaque.
                Drawable iconBg= getResources().getDrawable(R.drawable.shape_ring_detail_top_btn_bg);
                if(iconBg!=null){
                    iconBg.setAlpha(255-alpha);
                    back.setBackgroundDrawable(iconBg);
                    goHome.setBackgroundDrawable(iconBg);
                    collect.setBackgroundDrawable(iconBg);
                    more.setBackgroundDrawable(iconBg);
                }else {
                    back.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    goHome.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    collect.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    more.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                }

                // Icons turn black only at exactly full opacity, that is once the scroll reaches
                // 500 px.
                if (alpha == 255) {
                    topBtnBlackMark = true;
                    back.setImageResource(R.drawable.arrow_left_black);
                    goHome.setImageResource(R.drawable.icon_home_black);
                    more.setImageResource(R.drawable.icon_more_black);
                } else {
                    topBtnBlackMark = false;
                    back.setImageResource(R.drawable.arrow_left_white);
                    goHome.setImageResource(R.drawable.icon_home_white);
                    more.setImageResource(R.drawable.icon_more_white);
                }
                // Needed because the uncollected colour of the collect icon depends on
                // topBtnBlackMark, which was just updated.
                collectTextColorHandle();
            }
        });

        back.setOnClickListener(this);
        collect.setOnClickListener(this);
        more.setOnClickListener(this);
        findViewById(R.id.detail_background).setOnClickListener(this);
        findViewById(R.id.detail_no_good_back).setOnClickListener(this);
        findViewById(R.id.store_list_layout).setOnClickListener(this);
        goHome.setOnClickListener(this);

        // mkItem is still null when this runs, so the banner starts empty and is filled by
        // setupView once the item arrives.
        detailBannerFragment = DetailBannerFragment.newInstance(mkItem);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.bannerContainer, detailBannerFragment);

        BizInfo bizInfo = MKStorage.getBizInfo();
        // The shop info fragment exists only for multi-mall businesses; setupView checks
        // shopInfoFragment for null before using it.
        if (bizInfo != null && bizInfo.isMultiMall()) {
            shopInfoFragment = ItemShopInfoFragment.newInstance(null);
            ft.replace(R.id.shopInfoContainer, shopInfoFragment);
        }
        // Commits even if instance state was already saved, accepting that the change may be lost
        // on restore.
        ft.commitAllowingStateLoss();

    }

    private void getItemData() {
        MKItemCenter.getItem(mItemUid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                // The response can arrive after the activity is gone; returning here avoids
                // fragment transactions on a destroyed manager.
                if(getSupportFragmentManager().isDestroyed())
                    return;
                MKItemResponse response = (MKItemResponse) mkBaseObject;
                mMKItemData = response.getData();
                mkItem = mMKItemData.getItem();

                long time = mMKItemData.getTime();
                FragmentManager fm = getSupportFragmentManager();
                // Item types 13, 14 and 15 each put DetailMarketingFragment with the server time
                // into detailContainer; every other type adds NormalItemDetailFragment and
                // DetailNormalFragment to fragmentContainer.
                switch (mMKItemData.getItem().getItem_type()){
                    case 13:
                        fm.beginTransaction().
                                replace(R.id.detailContainer, DetailMarketingFragment.newInstance(mkItem, time)).
                                commitAllowingStateLoss();
                        break;
                    case 14:
                        fm.beginTransaction().
                                replace(R.id.detailContainer,DetailMarketingFragment.newInstance(mkItem, time)).
                                commitAllowingStateLoss();
                        break;
                    case 15:
                        fm.beginTransaction().
                                replace(R.id.detailContainer, DetailMarketingFragment.newInstance(mkItem, time)).
                                commitAllowingStateLoss();
                        break;

                    default:
                        NormalItemDetailFragment baseDetailFragment=NormalItemDetailFragment.newInstance(mMKItemData.getItem());
                        // Kept so onKeyDown can route Back to this fragment.
                        mDetailFragment=baseDetailFragment;
                        if(!fm.isDestroyed()){
                            fm.beginTransaction()
                                    .add(R.id.fragmentContainer,baseDetailFragment)
                                    .commitAllowingStateLoss();
                            fm.beginTransaction()
                                    .add(R.id.fragmentContainer, DetailNormalFragment.newInstance(mkItem))
                                    .commitAllowingStateLoss();
                        }

                        break;
                }

                // The page body becomes visible only after setupView has filled it; the no-good
                // layout is hidden at the same time.
                setupView(mMKItemData.getItem());
                hideLoading();
                haveLayout.setVisibility(View.VISIBLE);
                noLayout.setVisibility(View.GONE);
                // The store list entry is shown only when the response says stores are supported;
                // both failure paths hide it.
                boolean support_store = response.getData().isSupport_store();
                controlStoreListLay(support_store);
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // onFail keeps the layout's own error text, while onError below overwrites it with
                // a network error message.
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);
                controlStoreListLay(false);
            }

            @Override
            public void onError() {
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);
                errorText.setText("网络错误！");
                controlStoreListLay(false);
            }
        });
    }

    /**
     * Shows or hides the entry that opens StoreListActivity.
     */
    void controlStoreListLay(boolean show) {
        View storeList = findViewById(R.id.store_list_layout);
        storeList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills every item-dependent view from the loaded item; getItemData's success callback calls
     * it once per load.
     */
    private void setupView(MKItem item) {
        mkItem = item;
        if (detailBannerFragment != null) {
            detailBannerFragment.setupView(item);
        }

        // 计算库存
        long stock_num = 0;
        // Stock is the sum over all SKUs; for example SKUs with 3 and 5 in stock give 8, shown
        // later as "8件". The SKU list must be non-null here.
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            stock_num += itemSku.getStock_num();
        }

        mCollect = (IconFontTextView) findViewById(R.id.collect);

        // Without a brand the row is hidden and gets no click listener, so the brand_layout case
        // in onClick only runs when a brand exists.
        if (item.getItem_brand() != null) {
            MKImage.getInstance().getImage(item.getItem_brand().getLogo_url(), MKImage.ImageSize.SIZE_560, (ImageView) findViewById(R.id.brand_image));
            ((TextView) findViewById(R.id.brand_name)).setText(item.getItem_brand().getName());
            findViewById(R.id.brand_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.brand_layout).setVisibility(View.GONE);
        }

        // The shop fragment is shown when the item has shop info and hidden otherwise.
        if (shopInfoFragment != null) {
            if (item.getShop_info() != null) {
                shopInfoFragment.setupView(item.getShop_info());
                if (shopInfoFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(shopInfoFragment).commitAllowingStateLoss();
                }
            } else {
                getSupportFragmentManager().beginTransaction().hide(shopInfoFragment).commitAllowingStateLoss();
            }
        }

        // The icon starts as uncollected, then the loop below marks it collected when a business
        // property with the code IC_SYS_P_BIZ_000001 has the value "1".
        collectTextColorHandle();
        mCollect.setTag("collect");

        if (item.getBiz_property_list() != null && item.getBiz_property_list().length > 0) {
            for (MKItemBizProperty bizProperty : item.getBiz_property_list()) {
                if ("IC_SYS_P_BIZ_000001".equals(bizProperty.getCode())) {
                    if ("1".equals(bizProperty.getValue())) {
                        mCollect.setTag("collected");
                        collectTextColorHandle();
                    }
                }
            }

        }

        // The web detail fragment is created here because it needs the loaded item.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.webViewContainer, DetailWebFragment.newInstance(mkItem)).commitAllowingStateLoss();


        // Records the viewed item in scan history as JSON holding its icon, name, wireless price
        // as a string, and uid.
        HistoryItem mHistoryItem = new HistoryItem(item.getIcon_url(),
                item.getItem_name(), String.valueOf(item.getWireless_price()),
                item.getItem_uid());
        ScanHistoryUtil.addValue(this, JSONUtil.objectToJson(mHistoryItem));
        final LinearLayout itemLabelLayout = (LinearLayout) findViewById(R.id.item_label);
        final List<MKItemLabel> itemLabelList = mkItem.getItem_label_list();
        // Labels give both a tappable row opening a "服务说明" dialog listing every label with its
        // description, and an inline strip of label icons and names.
        if (itemLabelList != null && itemLabelList.size() > 0) {
            itemLabelLayout.setVisibility(View.VISIBLE);
            itemLabelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelDialogList != null) {
                        ViewParent parent = labelDialogList.getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(labelDialogList);
                        }
                    } else {
                        labelDialogList = initLabelDialogListView();
                    }
                    // A fresh adapter over the same label list is set each time the dialog opens.
                    labelDialogList.setAdapter(new LabelAdapter(itemLabelList));
                    MarketingRuleDialog dialog = new MarketingRuleDialog(DetailActivity.this,
                            "服务说明", labelDialogList);
                    dialog.show();
                }
            });
            ((TextView) findViewById(R.id.sku_item_name)).setText("服务");
            BrickLayout brickLayout = (BrickLayout) findViewById(R.id.sku_item_layout);
            // Cleared first so only the current item's labels appear in the strip.
            brickLayout.removeAllViews();
            for (MKItemLabel label : itemLabelList) {
                View labelView = View.inflate(this, R.layout.item_label, null);
                ((TextView) labelView.findViewById(R.id.labelName)).setText(label.getLabel_name());
                MKImage.getInstance().getImage(label.getIcon_url(), MKImage.ImageSize.SIZE_250,
                        (ImageView) labelView.findViewById(R.id.labelImg));
                brickLayout.addView(labelView);
            }
        } else {
            itemLabelLayout.setVisibility(View.GONE);
        }
        LinearLayout sku_layout = (LinearLayout) findViewById(R.id.sku_layout);
        // SKU properties are grouped by name: distinct names are collected in first-seen order,
        // then each non-empty name gets one row joining its values. For example (Color,Red),
        // (Size,M), (Color,Blue) give "Color：Red、Blue" and "Size：M".
        if (item.getSku_property_list() != null && item.getSku_property_list().length > 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (MKItemSkuProperty itemSkuProperty : item.getSku_property_list()) {
                if (!list.contains(itemSkuProperty.getName())) {
                    list.add(itemSkuProperty.getName());
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i))) {
                    continue;
                }
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_detail_sku, null);
                ((TextView) layout.findViewById(R.id.sku_name)).setText(list.get(i) + "：");
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < item.getSku_property_list().length; j++) {
                    MKItemSkuProperty itemSkuProperty = item.getSku_property_list()[j];
                    if (list.get(i).equals(itemSkuProperty.getName())) {
                        // The separator is added only between values, never before the first one.
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("、");
                        }
                        sb.append(itemSkuProperty.getValue());
                    }
                }
                ((TextView) layout.findViewById(R.id.sku_text)).setText(sb.toString());
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                sku_layout.addView(layout, -1, -2);
            }
        }

        // The stock row is always appended after the property rows, even when there are no SKU
        // properties.
        LinearLayout sku_stock = (LinearLayout) getLayoutInflater().inflate(R.layout.item_detail_sku, null);
        ((TextView) sku_stock.findViewById(R.id.sku_name)).setText("库存：");
        ((TextView) sku_stock.findViewById(R.id.sku_text)).setText(stock_num + "件");
        sku_layout.addView(sku_stock, -1, -2);

        /**
         * 显示跨境商品的税率
         * 显示条件: 开启跨境业务且为跨境商品
         */
        if (mBizInfo != null && mBizInfo.peekIsHigoMark() && item.peekIsHigo() && item.getHigo_extra_info() != null) {
            // The tax row shows the rate as a percentage plus a hint icon that opens the tax
            // dialog.
            LinearLayout sku_higo = (LinearLayout) getLayoutInflater().inflate(R.layout.item_detail_sku, null);
            ((TextView) sku_higo.findViewById(R.id.sku_name)).setText("税率：");
            ((TextView) sku_higo.findViewById(R.id.sku_text)).setText(NumberUtil.toPercentage(item.getHigo_extra_info().getTax_rate()));
            // Inflated with attachToRoot false so the click listener is set before the view is
            // added below.
            View v = getLayoutInflater().inflate(R.layout.view_icon_hint, sku_higo, false);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTaxFeeDialog();
                }
            });
            sku_higo.addView(v);
            sku_layout.addView(sku_higo);
        }
    }

    /**
     * Builds the tax dialog on first use from the item's tax rate, wireless price and the business
     * tax-free amount, then shows it.
     */
    private void showTaxFeeDialog() {
        if (mTaxFeeDialog == null) {
            View v = getLayoutInflater().inflate(R.layout.content_tax_info, null);

            TextView taxPriceTextView = (TextView) v.findViewById(R.id.tax_price);
            TextView taxMinTextView = (TextView) v.findViewById(R.id.tax_min);

            float taxRate = mkItem.getHigo_extra_info().getTax_rate();
            // Tax is the wireless price times the rate, truncated toward zero; for example a price
            // of 10000 at rate 0.119 gives 1190, in the same units as the price.
            long taxPrice = (long) (mkItem.getWireless_price() * taxRate);
            long taxMax = mBizInfo.getHigo_info().getTax_free_amount();

            // 显示商品关税
            taxPriceTextView.setText("关税=￥" + NumberUtil.getFormatPrice(taxPrice));
            taxMinTextView.setText("关税≤" + NumberUtil.getFormatPrice(mBizInfo.getHigo_info().getTax_free_amount()) + ", 免征哦");

            // When the tax is at or below a positive tax-free amount, the waiver line is shown and
            // the tax figure struck through; a tax-free amount of zero always hides the waiver
            // line.
            if (taxPrice <= mBizInfo.getHigo_info().getTax_free_amount()
                    && mBizInfo.getHigo_info().getTax_free_amount() > 0) {
                taxMinTextView.setVisibility(View.VISIBLE);
                taxPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                taxMinTextView.setVisibility(View.GONE);
            }

            String desText = "本商品使用的税率为" + NumberUtil.toPercentage(taxRate);

            // The waiver sentence is appended only when a positive tax-free amount exists.
            if (taxMax > 0) {
                desText = desText + ",若订单总税额≤" + NumberUtil.getFormatPrice(taxMax) + "元,则免征";
            }
            ((TextView) v.findViewById(R.id.desc)).setText(desText);
            mTaxFeeDialog = new MarketingRuleDialog(this, "税费", v);
        }
        mTaxFeeDialog.show();
    }

    /**
     * Builds the label dialog list: 150 dp tall, with transparent 25 dp dividers used as spacing,
     * and a transparent selector and cache hint so rows show no highlight or dark flash.
     */
    private ListView initLabelDialogListView() {
        ListView view = new ListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                150, getResources().getDisplayMetrics()));

        view.setLayoutParams(params);
        view.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        view.setDividerHeight(AndroidUtil.dpToPx(25, this));
        view.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
        view.setCacheColorHint(getResources().getColor(R.color.transparent));
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        detailSkuSelect();
    }

    private void detailSkuSelect() {
    }

    /**
     * 登录之后回调事件，处理收藏商品的操作
     *
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LoginEvent event) {
        // Only a LoginEvent with context "detail-collect", the value the collect click passes to
        // LoginActivity, toggles the favourite.
        if (TextUtils.equals("detail-collect", event.loginCotext)) {
            collectHandle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_list_layout:
                // Opens the store list for this item's seller, not in pick-a-result mode.
                Intent i = new Intent(this, StoreListActivity.class);
                i.putExtra("FOR_RESULT", false);
                i.putExtra("SELLER_ID", mkItem.getSeller_id());
                startActivity(i);
                break;
            case R.id.brand_layout:
                if (mkItem == null) {
                    break;
                }
                Intent intent = new Intent(DetailActivity.this, GoodsListActivity.class);
                // Opens the goods list filtered by this item's brand id.
                intent.putExtra("brand_id", String.valueOf(mkItem.getItem_brand().getId()));
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.goHome:
                // Starts MainActivity on top without finishing this page.
                Intent intentHome = new Intent(this, MainActivity.class);
                startActivity(intentHome);
                break;
            case R.id.more:
                if (mkItem == null) {
                    break;
                }
                String title = mkItem.getItem_name();
                String imageUrl = mkItem.getIcon_url();
                String content = mkItem.getItem_name();
                // The share link is built from the host and detail-path resources plus the uid. A
                // stored selfCode appends self_code in the form 1-selfCode-uid; without one, a
                // deep-link launch shares its original URI instead.
                String shareUrl="http://" + getResources().getString(R.string.host) +
                        getResources().getString(R.string.url_good_detail) + "?item_uid=" + mItemUid;
                String selfCode=MKStorage.getStringValue("selfCode","");
                if(!TextUtils.isEmpty(selfCode)){
                    shareUrl=shareUrl+"&self_code=1-"+selfCode+"-"+mItemUid;
                }else if(!TextUtils.isEmpty(url)){
                    shareUrl=url;
                }

                showMoreDialogWithShare(title, content, shareUrl, imageUrl, null);
                break;
            case R.id.collect:
                if (mkItem == null) {
                    break;
                }
                // Logged-out users go to login tagged "detail-collect", and onEventMainThread
                // finishes the action afterwards.
                if (!MKUserCenter.isLogin()) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("loginContext", "detail-collect");
                    startActivity(intent1);
                } else {
                    collectHandle();
                }
                break;
            case R.id.detail_no_good_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Collected items use the theme colour; otherwise the icon is gray over the opaque title bar
     * and white over the transparent one.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void collectTextColorHandle() {
        Object tag = mCollect.getTag();
        if (tag != null && tag.equals("collected")) {
            mCollect.setTextColor(getResources().getColor(R.color.themeColor));
        } else {
            if (topBtnBlackMark) {
                mCollect.setTextColor(getResources().getColor(R.color.default_gray_6));
            } else {
                mCollect.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * The icon's tag picks the direction: "collected" deletes the favourite, anything else adds
     * it. Only success flips the tag and recolours the icon; failures leave the state unchanged.
     * Every callback hides the loading indicator shown here.
     */
    private void collectHandle() {
        showLoading(false);
        if (mCollect.getTag().equals("collected")) {
            // Clicks are blocked while the delete request is pending and re-enabled in each of its
            // callbacks.
            mCollect.setClickable(false);
            MKItemCenter.deleteCollect(new String[]{mkItem.getItem_uid()}, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    UIUtil.toast(DetailActivity.this, "取消收藏成功");
                    mCollect.setClickable(true);
                    mCollect.setTag("collect");
                    collectTextColorHandle();
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });
        } else {
            MKItemCenter.addCollect(new String[]{mkItem.getItem_uid()}, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    UIUtil.toast(DetailActivity.this, "加入收藏成功");
                    mCollect.setClickable(true);
                    mCollect.setTag("collected");
                    collectTextColorHandle();
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back goes first to mDetailFragment; if there is none or it does not consume the key, the
        // activity finishes, otherwise the key is consumed here.
        if(mDetailFragment==null||!mDetailFragment.onKeyDown(keyCode,event)){
            finish();
            return super.onKeyDown(keyCode,event);
        }
        return true;
    }

    /**
     * Adapter for the label dialog: a null list gives zero rows, every row reports id 0, and
     * recycled row views are refilled rather than re-inflated.
     */
    class LabelAdapter extends BaseAdapter {
        private List<MKItemLabel> list;

        public LabelAdapter(List<MKItemLabel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public MKItemLabel getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(DetailActivity.this, R.layout.item_label_with_desc, null);
            }
            ImageView imgView = (ImageView) view.findViewById(R.id.labelImg);
            TextView nameText = (TextView) view.findViewById(R.id.labelName);
            TextView descText = (TextView) view.findViewById(R.id.labelDesc);
            MKItemLabel label = getItem(i);
            // The icon is loaded at SIZE_250, the same size used for the inline label strip.
            MKImage.getInstance().getImage(label.getIcon_url(), MKImage.ImageSize.SIZE_250,
                    imgView);
            nameText.setText(label.getLabel_name());
            descText.setText(label.getLabel_desc());
            return view;
        }
    }
}
