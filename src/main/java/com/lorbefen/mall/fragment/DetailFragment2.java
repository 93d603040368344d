/*
 * Shows one item's detail screen inside a BaseFragmentActivity. onCreateView reads the item uid
 * from the arguments, builds the title bar and the child-fragment slots, then asks MKItemCenter
 * for the item. On success, the response decides which detail fragments fill the containers, and
 * setupView fills in brand, shop, service labels, SKU rows, stock and, when both flags allow it,
 * an import tax row. On failure the empty layout is shown instead. The collect button keeps its
 * state in its view tag ("collect" or "collected"), which collectTextColorHandle and collectHandle
 * both read; a login started from that button resumes through a LoginEvent while
 * collectLoginPending is set.
 */
package com.lorbefen.mall.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.BrickLayout;
import com.brilelia.uikit.component.IconFontTextView;
import com.brilelia.uikit.feature.features.ParallaxScrollFeature;
import com.brilelia.uikit.feature.view.TScrollView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BaseFragmentActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.StoreListActivity;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情主界面
 *
 */
public class DetailFragment2  extends BaseFragment implements View.OnClickListener{

    /**
     * Host activity, cast in onAttach. It is used for inflating, dialogs, toasts, finishing and
     * the share dialog, so attaching to any other kind of context fails at that cast with a
     * ClassCastException.
     */
    private BaseFragmentActivity activity;

    /**
     * Root view inflated in onCreateView. Every findViewById here goes through it, so helpers that
     * touch views need onCreateView to have run first.
     */
    private View mView;

    /**
     * Created only when the stored BizInfo reports multi mall; otherwise it stays null and
     * setupView skips the shop block.
     */
    private ItemShopInfoFragment shopInfoFragment;

    /**
     * Created in initView before the item is known, then filled by setupView once the request
     * succeeds.
     */
    private DetailBannerFragment detailBannerFragment;

    /**
     * Shown in place of haveLayout when the item request fails or errors.
     */
    private RelativeLayout noLayout;

    /**
     * Content layout, made visible only after the item request succeeds.
     */
    private RelativeLayout haveLayout;

    /**
     * Message inside the empty layout; it is overwritten only on a network error, so a plain
     * failure keeps the layout's own text.
     */
    private TextView errorText;

    /**
     * Assigned in setupView once the item loads. Its tag carries the collect state that
     * collectTextColorHandle and collectHandle read.
     */
    private IconFontTextView mCollect;

    public static final int ADD_CART_ACTION = 0;

    public static final int NOW_BUY_ACTION = 1;

    public static final int ITEM_SELECT_ACTION = 2;

    public static final int ITEM_SELECT_SHOW = 3;

    /**
     * Null until the item request succeeds; the brand, more and collect click cases check it
     * before use.
     */
    public MKItem mkItem;

    /**
     * Whole response payload, which also carries the server time and the store-support flag.
     */
    private MKItemData mMKItemData;

    /**
     * Taken from the url query or the plain item_uid argument; used for the request and for the
     * share link.
     */
    private String mItemUid;

    /**
     * Read from storage in initData; it gates the tax row and supplies the tax-free amount for the
     * tax dialog.
     */
    BizInfo mBizInfo;

    private RelativeLayout mTitleBar;

    /**
     * Built lazily on the first label tap and reused afterwards. It is detached from its old
     * dialog parent before reuse because a view can have only one parent.
     */
    private ListView labelDialogList;

    /**
     * True only while scrolling has made the title bar fully opaque. It selects gray rather than
     * white for an uncollected collect icon.
     */
    private boolean topBtnBlackMark = false;

    /**
     * Set when collect is tapped while logged out. It makes sure only a login started from this
     * button triggers the pending collect.
     */
    private boolean collectLoginPending = false;

    /**
     * Built on the first tax hint tap and then reshown, so its figures reflect the item at that
     * first tap.
     */
    private MarketingRuleDialog mTaxFeeDialog;

    /**
     * Set only for default item types; onKeyDown forwards key presses to it.
     */
    private DetailFragment mDetailFragment;

    /**
     * Opens DetailActivity with the uid under "item_uid", the same key initData reads from its
     * arguments when no url is given.
     */
    public static void start(Activity activity, String item_uid){
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("item_uid", item_uid);
        activity.startActivity(intent);
    }


    /**
     * Full url from the arguments. The share action falls back to it when no selfCode is stored.
     */
    private String url;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        mView = inflater.inflate(R.layout.activity_detail_3,container,false);
        InjectUtils.injectViews(this,mView);
        showLoading(true);
        // Order matters: initData sets mItemUid before getItemData sends the request, and initView
        // finds the layouts and queues the child containers that the request callbacks use.
        initData();
        initView();
        getItemData();

        // Guarded with isRegistered so that recreating the view does not register this fragment a
        // second time.
        initEventBus();

        return mView;
    }

    private void initEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Registration lasts until onDestroy, so a LoginEvent that arrives while LoginActivity is
        // on top still reaches this fragment.
        destroyEventBus();
        super.onDestroy();
    }

    private void destroyEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    private void initData(){
        Bundle args = getArguments();
        // A non-empty "url" argument takes precedence over "item_uid". For example, a url whose
        // query has item_uid=42 and self_code=7 gives mItemUid "42" and stores "7" under
        // "preCode"; if the query has no item_uid, mItemUid stays null.
        if(!TextUtils.isEmpty(args.getString("url"))) {
            Uri uri = Uri.parse(args.getString("url"));
            if (uri != null) {
                url = uri.toString();
                mItemUid = uri.getQueryParameter("item_uid");
                String preCode = uri.getQueryParameter("self_code");
                if(!TextUtils.isEmpty(preCode)){
                    // Written only when the query carries self_code, so any earlier stored value
                    // otherwise remains.
                    MKStorage.setStringValue("preCode",preCode);
                }
            }
        } else {
            mItemUid = args.getString("item_uid");
        }

        mBizInfo = MKStorage.getBizInfo();
    }

    private void initView(){
        TScrollView mScrollView = (TScrollView) mView.findViewById(R.id.scrollview);
        mTitleBar = (RelativeLayout) mView.findViewById(R.id.titlebar);
        haveLayout = (RelativeLayout) mView.findViewById(R.id.detail_have_good);
        noLayout = (RelativeLayout) mView.findViewById(R.id.detail_no_good);
        errorText = (TextView)mView.findViewById(R.id.detail_no_good_text);

        ImageView back = (ImageView) mView.findViewById(R.id.back);
        // The back button starts hidden; its click case still finishes the activity.
        ViewUtils.setVisibility(back, false);

        ImageView goHome =  (ImageView) mView.findViewById(R.id.goHome);

        final IconFontTextView collect = (IconFontTextView) mView.findViewById(R.id.collect);
        final ImageView more = (ImageView) mView.findViewById(R.id.more);
        ParallaxScrollFeature parallaxScrollFeature = (ParallaxScrollFeature) mScrollView.findFeature(ParallaxScrollFeature.class);
        // Fades the title bar in as the page scrolls and fades the round button backgrounds out in
        // step with it.
        parallaxScrollFeature.setOnScrollChangedListener(new ParallaxScrollFeature.ScrollChangedListener() {
            @Override
            public void onScrollChangedListener(int l, int t, int oldl, int oldt) {

                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.default_title_bg));
                // Scroll offset maps to 0..100 and then to 0..255. For example, t=250 gives 50 and
                // alpha 127, while t=500 or more clamps to 100 and gives alpha 255.
                int topBtnBgAlpha = t/5;
                if(topBtnBgAlpha < 0){
                    topBtnBgAlpha = 0;
                }

                if(topBtnBgAlpha > 100){
                    topBtnBgAlpha = 100;
                }
                int alpha = (int) ( (float) topBtnBgAlpha / 100f * 255f);
                colorDrawable.setAlpha(alpha);
                mTitleBar.setBackgroundDrawable(null);
                mTitleBar.setBackgroundDrawable(colorDrawable);
                // The ring background takes the inverse alpha, so at alpha 0 the rings are fully
                // opaque and at 255 they vanish. One drawable instance is shared by all four
                // buttons.
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.shape_ring_detail_top_btn_bg);
                if( null != drawable ){
                    drawable.setAlpha( 255 -  alpha);
                    back.setBackgroundDrawable(drawable);
                    goHome.setBackgroundDrawable(drawable);
                    collect.setBackgroundDrawable(drawable);
                    more.setBackgroundDrawable(drawable);
                }else{
                    back.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    goHome.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    collect.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                    more.setBackgroundResource(R.drawable.shape_ring_detail_top_btn_bg);
                }

                // Icons switch to black only at full opacity, meaning t of at least 500; any
                // smaller offset restores the white icons.
                if(alpha == 255){
                    topBtnBlackMark = true;
                    back.setImageResource(R.drawable.arrow_left_black);
                    goHome.setImageResource(R.drawable.icon_home_black);
                    more.setImageResource(R.drawable.icon_more_black);
                }else{
                    topBtnBlackMark = false;
                    back.setImageResource(R.drawable.arrow_left_white);
                    goHome.setImageResource(R.drawable.icon_home_white);
                    more.setImageResource(R.drawable.icon_more_white);
                }

                // topBtnBlackMark may have just changed, so the collect icon colour is recomputed.
                collectTextColorHandle();
            }
        });

        back.setOnClickListener(this);
        collect.setOnClickListener(this);
        more.setOnClickListener(this);

        mView.findViewById(R.id.detail_background).setOnClickListener(this);
        mView.findViewById(R.id.detail_no_good_back).setOnClickListener(this);
        mView.findViewById(R.id.store_list_layout).setOnClickListener(this);
        goHome.setOnClickListener(this);

        // 商品轮播图
        detailBannerFragment = DetailBannerFragment.newInstance(mkItem);

        // The banner and the optional shop fragment go into one transaction.
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.bannerContainer, detailBannerFragment);

        BizInfo bizInfo = MKStorage.getBizInfo();
        if(bizInfo != null && bizInfo.isMultiMall()){
            shopInfoFragment = ItemShopInfoFragment.newInstance(null);
            fragmentTransaction.replace(R.id.shopInfoContainer, shopInfoFragment);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    private void getItemData(){
        // The request is asynchronous, and exactly one of the three callbacks decides which of
        // haveLayout and noLayout is shown.
        MKItemCenter.getItem(mItemUid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {

                // Returns when the child fragment manager is already destroyed, so a response that
                // arrives after the fragment is gone does not start transactions.
                if (getChildFragmentManager().isDestroyed()){
                    return;
                }

                MKItemResponse mkItemResponse = (MKItemResponse)mkBaseObject;
                mMKItemData = mkItemResponse.getData();

                mkItem = mMKItemData.getItem();

                long currentServerTime = mMKItemData.getTime();

                FragmentManager fragmentManager = getChildFragmentManager();
                // 营销类型商品使用营销详情页
                switch (mMKItemData.getItem().getItem_type()){
                    case 13:
                        fragmentManager.beginTransaction()
                                .replace(R.id.detailContainer, DetailMarketingFragment.newInstance(mkItem, currentServerTime))
                                .commitAllowingStateLoss();
                        break;
                    case 14:
                        fragmentManager.beginTransaction()
                                .replace(R.id.detailContainer, DetailMarketingFragment.newInstance(mkItem, currentServerTime))
                                .commitAllowingStateLoss();
                        break;
                    case 15:
                        fragmentManager.beginTransaction()
                                .replace(R.id.detailContainer, DetailMarketingFragment.newInstance(mkItem, currentServerTime))
                                .commitAllowingStateLoss();
                        break;
                    default :

                        NormalItemDetailFragment normalItemDetailFragment = NormalItemDetailFragment.newInstance(mMKItemData.getItem());
                        mDetailFragment = normalItemDetailFragment;
                        fragmentManager.isDestroyed();
                        // add rather than replace: NormalItemDetailFragment and then
                        // DetailNormalFragment both end up in fragmentContainer, stacked in commit
                        // order, each in its own transaction.
                        fragmentManager.beginTransaction().add(R.id.fragmentContainer, normalItemDetailFragment)
                                .commitAllowingStateLoss();

                        fragmentManager.beginTransaction().add(R.id.fragmentContainer, DetailNormalFragment.newInstance(mkItem))
                                .commitAllowingStateLoss();
                }
                // Runs after the child transactions have been queued; it fills this fragment's own
                // views and the banner and shop fragments.
                setupView(mMKItemData.getItem());

                hideLoading();
                haveLayout.setVisibility(View.VISIBLE);
                noLayout.setVisibility(View.GONE);

                // 商品是否支持门店
                boolean item_support = mkItemResponse.getData().isSupport_store();
                // The store list row is shown only when the item reports store support; both
                // failure callbacks hide it.
                controlStoreListLay(item_support);
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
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
                // Only this network-error path replaces the message; onFail keeps whatever the
                // layout defines.
                errorText.setText("网络错误！");
                controlStoreListLay(false);
            }
        });
    }

    /**
     * 是否显示支持门店信息
     */
    void controlStoreListLay(boolean b) {
        // Maps the flag to VISIBLE or GONE; GONE also removes the row from layout space.
        int visible;
        if (b) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        mView.findViewById(R.id.store_list_layout).setVisibility(visible);
    }


    /**
     * Fills every item-dependent view. The final tax block may return early, which is why it sits
     * last.
     */
    private void setupView(MKItem mkItem){

        this.mkItem = mkItem;

        if(detailBannerFragment != null) {
            detailBannerFragment.setupView(mkItem);

        }

        // Sums stock over all SKUs for the stock row. For example, SKUs with 3 and 5 in stock give
        // "8件".
        long num = 0;
        MKItemSku[] itemSkuList = mkItem.getItem_sku_list();
        for(MKItemSku mkItemSku : itemSkuList){
            num += mkItemSku.getStock_num();
        }
        mCollect = (IconFontTextView) mView.findViewById(R.id.collect);

        if(mkItem.getItem_brand() != null) {
            MKImage.getInstance().getImage(mkItem.getItem_brand().getLogo_url(), MKImage.ImageSize.SIZE_560, (ImageView) mView.findViewById(R.id.brand_image));
            ((TextView) mView.findViewById(R.id.brand_name)).setText(mkItem.getItem_brand().getName());
            // The click listener is wired only when a brand exists; otherwise the row is hidden.
            // The brand click case can therefore read getItem_brand.
            mView.findViewById(R.id.brand_layout).setOnClickListener(this);
        }else {
            mView.findViewById(R.id.brand_layout).setVisibility(View.GONE);
        }


        // The shop fragment exists only for multi-mall setups. It is shown with the item's shop
        // info, or hidden when the item has none.
        if(shopInfoFragment != null) {
            if (mkItem.getShop_info() != null) {
                shopInfoFragment.setupView(mkItem.getShop_info());
                if (shopInfoFragment.isHidden()) {
                    getChildFragmentManager().beginTransaction().show(shopInfoFragment)
                            .commitAllowingStateLoss();
                }
            } else {
                getChildFragmentManager().beginTransaction().hide(shopInfoFragment)
                        .commitAllowingStateLoss();
            }
        }


        // First colour pass, made before the tag is set. A null tag takes the white or gray
        // branch.
        collectTextColorHandle();

        // The tag is reset to "collect" on each call, so the biz property scan below is the only
        // source of the collected state.
        mCollect.setTag("collect");
        if(mkItem.getBiz_property_list() != null && mkItem.getBiz_property_list().length > 0){
            for(MKItemBizProperty item : mkItem.getBiz_property_list()){
                // A biz property with this code and the value "1" marks the item as already
                // collected, and the icon is recoloured right away.
                if("IC_SYS_P_BIZ_000001".equals(item.getCode())){
                    if("1".equals(item.getValue())){
                        mCollect.setTag("collected");
                        collectTextColorHandle();
                    }
                }
            }
        }

        // Like the other transactions, this one uses commitAllowingStateLoss, so it does not throw
        // if called after the state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.webViewContainer, DetailWebFragment.newInstance(mkItem))
                .commitAllowingStateLoss();

        //添加足迹
        HistoryItem historyItem =new HistoryItem(mkItem.getIcon_url(),mkItem.getItem_name(),String.valueOf(mkItem.getWireless_price()),mkItem.getItem_uid());
        // Records a browsing footprint as JSON holding icon, name, price as a string and uid.
        ScanHistoryUtil.addValue(activity,JSONUtil.objectToJson(historyItem));

        LinearLayout itemLabelLayout = (LinearLayout)mView.findViewById(R.id.item_label);


        final List<MKItemLabel> itemLabelList = mkItem.getItem_label_list();

        // A null or empty label list hides the whole service row.
        if(itemLabelList != null && itemLabelList.size() > 0) {

            itemLabelLayout.setVisibility(View.VISIBLE);
            itemLabelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On the reuse path, the list is pulled out of the previous dialog's view tree
                    // before being placed in a new dialog.
                    if (labelDialogList != null) {
                        ViewParent viewParent = labelDialogList.getParent();
                        if (viewParent != null) {
                            ViewGroup viewGroup = (ViewGroup) viewParent;
                            viewGroup.removeView(labelDialogList);
                        }
                    } else {
                        labelDialogList = initLabelDialogListView();
                    }

                    // Each tap builds a fresh adapter over the label list captured when setupView
                    // ran.
                    labelDialogList.setAdapter(new LabelAdapter(itemLabelList));

                    // A new dialog is built on every tap, unlike the cached tax dialog.
                    MarketingRuleDialog dialog = new MarketingRuleDialog(activity, "服务说明", labelDialogList);
                    dialog.show();
                }
            });


            TextView name = (TextView)mView.findViewById(R.id.sku_item_name);
            name.setText("服务");

            BrickLayout layout = (BrickLayout)mView.findViewById(R.id.sku_item_layout);
            // Clearing the chips first keeps a repeated setupView call from duplicating them.
            layout.removeAllViews();


            for(MKItemLabel mkItemLabel : itemLabelList){
                // Each label becomes a chip with its name and a SIZE_250 icon.
                View view = View.inflate(getActivity(),R.layout.item_label,null);
                ((TextView)view.findViewById(R.id.labelName)).setText(mkItemLabel.getLabel_name());
                MKImage.getInstance().getImage(mkItemLabel.getIcon_url(), MKImage.ImageSize.SIZE_250,(ImageView)view.findViewById(R.id.labelImg));
                layout.addView(view);
            }
        } else {
            itemLabelLayout.setVisibility(View.GONE);
        }


        LinearLayout sku_layout = (LinearLayout)mView.findViewById(R.id.sku_layout);
        if(mkItem.getSku_property_list() != null && mkItem.getSku_property_list().length > 0) {
            // Collects distinct property names in order of first appearance. For example,
            // properties color:red, size:S, color:blue give the names [color, size].
            ArrayList<String> sku = new ArrayList<>();
            for (MKItemSkuProperty item : mkItem.getSku_property_list()) {
                if(!sku.contains(item.getName())) {
                    sku.add(item.getName());
                }

            }

            for(int i = 0 ;i < sku.size() ;i++){
                LinearLayout view = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.item_detail_sku, null);
                TextView skuTextName = (TextView)view.findViewById(R.id.sku_name);
                skuTextName.setText(sku.get(i)+"：");
                StringBuilder str=new StringBuilder();
                // For each name, the matching values are joined with "、". The example above gives
                // the rows "color：red、blue" and "size：S".
                for(int j = 0 ;j < mkItem.getSku_property_list().length;j++){
                    MKItemSkuProperty skuProperty = mkItem.getSku_property_list()[j];
                    if( sku.get(i).equals(skuProperty.getName())){
                        if(!TextUtils.isEmpty(str.toString())){
                            str.append("、");
                        }
                        str.append(skuProperty.getValue());
                    }
                }
                TextView skuText = (TextView)view.findViewById(R.id.sku_text);
                skuText.setText(str.toString());

                sku_layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        {
            // 设置库存数量
            LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_detail_sku, null);

            ((TextView) view.findViewById(R.id.sku_name)).setText("库存：");
            ((TextView) view.findViewById(R.id.sku_text)).setText(num + "件");

            // The stock row is always added after any SKU rows, showing the summed count.
            sku_layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // The tax row needs both the biz-level flag and the item-level flag. A missing extra info
        // ends setupView here, which is harmless because nothing follows.
        if(mBizInfo != null && mBizInfo.peekIsHigoMark() && mkItem.peekIsHigo()) {
            if(mkItem.getHigo_extra_info() == null){
                return;
            }
            // 设置进口商品税率
            LinearLayout tax = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_detail_sku, null);

            TextView skuName = (TextView) tax.findViewById(R.id.sku_name);
            skuName.setText("税率：");

            TextView skuText = (TextView) tax.findViewById(R.id.sku_text);
            // The rate is shown through NumberUtil.toPercentage.
            skuText.setText(NumberUtil.toPercentage(mkItem.getHigo_extra_info().getTax_rate()));

            // Inflated against tax so the hint gets that parent's layout params, but with
            // attachToRoot false; the addView below attaches it.
            View hintView = activity.getLayoutInflater().inflate(R.layout.view_icon_hint, tax, false);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTaxFeeDialog();
                }
            });
            tax.addView(hintView);

            sku_layout.addView(tax);
        }
    }

    /**
     * 弹出海关税费说明框
     */
    private void showTaxFeeDialog(){
        // Builds the dialog content only on first use, then reuses it.
        if(mTaxFeeDialog == null){

            View taxView = activity.getLayoutInflater().inflate(R.layout.content_tax_info, null);

            TextView tax_price = (TextView)taxView.findViewById(R.id.tax_price);
            TextView tax_min = (TextView)taxView.findViewById(R.id.tax_min);

            float taxRate = (float) mkItem.getHigo_extra_info().getTax_rate();
            // Tax equals price times rate, truncated by the long cast. For example, a price of
            // 19900 at rate 0.1 gives 1990, which is then compared with the tax-free amount.
            long taxPrice = (long) (mkItem.getWireless_price() * taxRate);
            long taxMax  = mBizInfo.getHigo_info().getTax_free_amount();

            tax_price.setText("￥" + NumberUtil.getFormatPrice(taxPrice));
            tax_min.setText("关税<=" + NumberUtil.getFormatPrice(mBizInfo.getHigo_info().getTax_free_amount()) + ", 免征哦");
            // When the tax is at or below the tax-free amount, the free-of-tax note is shown and
            // the tax figure is struck through.
            if(taxPrice <= mBizInfo.getHigo_info().getTax_free_amount()){
                tax_min.setVisibility(View.VISIBLE);
                // setFlags replaces the paint's flags outright, leaving only strike-through and
                // anti-aliasing set.
                tax_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                tax_min.setVisibility(View.GONE);
            }

            ((TextView) taxView.findViewById(R.id.desc)).setText("本商品使用的税率为" + NumberUtil.toPercentage(taxRate) + ",若订单总税额≤" + NumberUtil.getFormatPrice(taxMax) + "元,则免征");

            mTaxFeeDialog = new MarketingRuleDialog(activity, "税费", taxView);
        }

        mTaxFeeDialog.show();
    }

    //初始化规则列表
    private ListView initLabelDialogListView() {
        // Fixed 150dp height. A transparent 25dp divider acts as spacing between labels, and the
        // transparent selector and cache hint avoid coloured press and drag states.
        ListView lv = new ListView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
        lv.setLayoutParams(params);
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));//设置分割线
        lv.setDividerHeight(AndroidUtil.dpToPx(25, activity));//设置分割线高度
        lv.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));//设置点击时状态色为透明
        lv.setCacheColorHint(getResources().getColor(R.color.transparent));//设置拖动时状态色为透明
        return lv;
    }


    @Override
    public void onResume() {
        super.onResume();
        detailSkuSelect();
    }


    private void detailSkuSelect() {
    }

    /**
     * Acts only for a login context of "detail-collect", the value the collect click puts into the
     * LoginActivity intent, and only while collectLoginPending is true. The flag is cleared before
     * retrying so a second event does not collect twice.
     */
    public void onEventMainThread(LoginEvent event){
        if(TextUtils.equals("detail-collect",event.loginCotext) && collectLoginPending){
            collectLoginPending = false;
            collectHandle();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()){
            case R.id.store_list_layout:
                intent = new Intent(activity, StoreListActivity.class);
                // Opens the store list in plain browse mode (FOR_RESULT false) for this item's
                // seller.
                intent.putExtra("FOR_RESULT", false);

                intent.putExtra("SELLER_ID", mkItem.getSeller_id());
                startActivity(intent);
                break;
            case R.id.brand_layout:

                if(mkItem != null) {
                    Intent mIntent = new Intent(activity, GoodsListActivity.class);
                    // The brand id is sent as a string under "brand_id".
                    mIntent.putExtra("brand_id", String.valueOf(mkItem.getItem_brand().getId()));
                    startActivity(mIntent);
                }
                break;
            case R.id.back:
                activity.finish();
                break;
            case R.id.goHome:
                intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
                break;
            case R.id.more:
                if(mkItem != null) {
                    // The share link is built from the host and detail path resources plus the
                    // item uid. A stored selfCode appends "&self_code=1-<selfCode>-<uid>";
                    // otherwise a url the fragment was opened with replaces the whole link.
                    String more_url = "http://"+ getResources().getString(R.string.host) +getResources().getString(R.string.url_good_detail)+"?item_uid=" +  mItemUid;

                    String selfCode = (String) MKStorage.getStringValue("selfCode","");
                    if(!TextUtils.isEmpty(selfCode)){
                        more_url = more_url + "&self_code=1-" + selfCode + "-" + mItemUid;
                    }else if(!TextUtils.isEmpty(url)) {
                        more_url = url;
                    }

                    String name = mkItem.getItem_name();
                    String image = mkItem.getIcon_url();
                    String description = mkItem.getItem_name();

                    // The item name serves as both title and description of the share.
                    activity.showMoreDialogWithShare(name,description,more_url,image,null);
                }
                break;
            case R.id.collect:
                if(mkItem != null){

                    // A logged-out user is sent to login with the pending flag set;
                    // onEventMainThread finishes the collect after login.
                    if(!MKUserCenter.isLogin()){
                        intent = new Intent(activity,LoginActivity.class);
                        intent.putExtra("loginContext","detail-collect");
                        collectLoginPending = true;
                        startActivity(intent);
                    }else {
                        collectHandle();
                    }
                }
                break;
            case R.id.detail_no_good_back:
                activity.finish();
                break;
        }
    }


    /**
     * Precedence: a "collected" tag gives the theme colour; otherwise the colour is gray on the
     * opaque bar and white over the image. TargetApi only quiets the lint API check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void collectTextColorHandle(){
        Object tag = mCollect.getTag();
        if( tag != null && tag.equals("collected")){
            mCollect.setTextColor(getResources().getColor(R.color.themeColor));
        } else {
            if(topBtnBlackMark){
                mCollect.setTextColor(getResources().getColor(R.color.default_gray_6));
            }else{
                mCollect.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Toggles the collect state based on the current tag, so the tag must be non-null, which
     * setupView ensures. The loading indicator stays up until a callback hides it.
     */
    private void collectHandle(){
        showLoading(false);

        if(mCollect.getTag().equals("collected")){

            mCollect.setClickable(false);
            // On the delete path the button is disabled until one of the callbacks re-enables it,
            // which blocks a second tap while the request is in flight.
            MKItemCenter.deleteCollect(new String[]{mkItem.getItem_uid()}, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    UIUtil.toast(activity, "取消收藏成功");
                    mCollect.setClickable(true);
                    // The tag flips only on success, so a failed request leaves the state and
                    // colour as they were.
                    mCollect.setTag("collect");
                    collectTextColorHandle();
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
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
                    UIUtil.toast(activity, "加入收藏成功");

                    mCollect.setClickable(true);
                    // Marks the item as collected and recolours it; the fail and error paths keep
                    // the tag and only toast.
                    mCollect.setTag("collected");
                    collectTextColorHandle();

                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    UIUtil.toast(activity, "加入收藏失败");
                    mCollect.setClickable(true);

                    hideLoading();
                }

                @Override
                public void onError() {
                    UIUtil.toast(activity, "加入收藏失败");
                    mCollect.setClickable(true);

                    hideLoading();
                }
            });
        }
    }

    /**
     * 服务列表适配器类
     */
    class LabelAdapter extends BaseAdapter{

        private List<MKItemLabel> list;

        public LabelAdapter(List<MKItemLabel> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public MKItemLabel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the ids are not used anywhere here.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles the passed-in row view and inflates a new one only when none is given.
            if(view == null){
                view = View.inflate(activity, R.layout.item_label_with_desc, null);
            }
            ImageView img = (ImageView) view.findViewById(R.id.labelImg);
            TextView name = (TextView) view.findViewById(R.id.labelName);
            TextView desc = (TextView) view.findViewById(R.id.labelDesc);
            MKItemLabel label = getItem(i);
            MKImage.getInstance().getImage(label.getIcon_url(), MKImage.ImageSize.SIZE_250, img);
            name.setText(label.getLabel_name());
            desc.setText(label.getLabel_desc());
            return view;
        }
    }

    /**
     * Forwards key presses to the normal detail fragment when one exists. It returns true only if
     * that fragment consumed the key, which never happens for marketing item types because
     * mDetailFragment stays null.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressUsed = false;
        if (mDetailFragment != null && mDetailFragment.onKeyDown(keyCode, event)) {
            pressUsed = true;
        }

        return pressUsed;
    }

}
