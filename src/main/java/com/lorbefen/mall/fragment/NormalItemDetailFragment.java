/*
 * Drives the purchase bar and promotion block of an item detail screen for one MKItem passed
 * through the fragment arguments. onCreate unpacks the item, builds the click listeners and the
 * list adapter, and sorts the item's discount entries into three lists. onCreateView then inflates
 * view stubs from the host activity, wires the listeners, and sets button state, the cart badge
 * and promotion text from those lists. The add-to-cart and buy buttons open a SkuFragment sheet,
 * whose getSkuUid callback stores the chosen sku, count and services and then calls addCart or
 * buy, or sends the user to login first; a later LoginEvent replays the stored action. A countdown
 * timer and the EventBus registration exist only between onCreateView and onDestroyView.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketActivity;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.item.get.MkAddedService;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.SaleSetActivity;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.FilterUrl;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalItemDetailFragment extends DetailFragment implements
        SkuFragment.SkuListener {
    private static final boolean DEBUG = true;
    /**
     * Bundle key under which newInstance stores the serialized item and onCreate reads it back.
     */
    private static final String ARGS_KEY_MKITEM = "ARGS_KEY_MKITEM";
    private final String LOG_TAG = getClass().getSimpleName();
    @ViewInject(R.id.addcart)
    private Button mAddCartButton;
    @ViewInject(R.id.buy)
    private Button mBuyButton;
    @ViewInject(R.id.rl_goto_cart)
    private View mGoToCartButton;
    @ViewInject(R.id.cart_num)
    private TextView mCartNumTextView;
    /**
     * Local copy of the cart badge count. setCartNum renders it, and both setUpView and
     * onCartNumberChange overwrite it.
     */
    private int mCartNum;
    private View.OnClickListener mAddCartListener;
    private View.OnClickListener mBuyListener;
    private View.OnClickListener mGoToCartListener;
    private MKItem mMKItem;
    private MKItemSku mSku;
    private int mSkuNum;
    /**
     * Set in onCreateView, so addCart, buy and the sku sheet methods must not run before the view
     * is created.
     */
    private DetailActivity activity;
    private SkuFragment skuFragment;
    private CountDownTimer mCountDownTimer;
    /**
     * Action codes passed to SkuFragment when the sheet opens and handed back unchanged to
     * getSkuUid, which dispatches on them.
     */
    public static final int ADD_CART_ACTION = 0;

    public static final int NOW_BUY_ACTION = 1;
    public static final int ITEM_SELECT_ACTION = 2;
    public static final int ITEM_SELECT_SHOW = 3;

    private ViewGroup mHuangouBlock;
    private TextView mHuangouHeaderFirstTextView;
    private ViewGroup mManjianBlock;
    private ListView mHuangouListView;
    private ViewGroup mSaleSetBlock;

    private TextView mSaleSetCutDownTextView;
    private TextView mSaleSetNumTextView;
    private LinearLayout mSaleSetPics;

    private View mHuangouHeaderView;
    private View mSaleSetHeaderView;
    private View mSaleSetDetailView;
    private View mCuxiaoBlock;

    private View.OnClickListener mSaleSetHeaderClickListener;
    private View.OnClickListener mHuangouHeaderClickListener;
    private BaseAdapter mHuangouListAdapter;

    /**
     * Sale-set entry with the largest discount amount, chosen in initData. setUpView draws its
     * target item pictures and its discount figure.
     */
    private MKItemDiscountInfo mMostDiscountSaleSetInfo;
    private List<MKItemDiscountInfo> mSaleSetInfoList = new ArrayList<MKItemDiscountInfo>();
    private List<MKItemDiscountInfo> mHuangouInfoList = new ArrayList<MKItemDiscountInfo>();
    private List<MKItemDiscountInfo> mManjianInfoList = new ArrayList<MKItemDiscountInfo>();

    /**
     * Flattened view of mHuangouInfoList with one entry per target item of each activity. The
     * huangou adapter reads this list.
     */
    private List<HuangouItem> mHuangouItemList = new ArrayList<HuangouItem>();


    /**
     * Services from the latest sku selection, converted to ItemService. The list is kept so a
     * LoginEvent can replay the same purchase.
     */
    private ArrayList<ItemService> mChosenService = new ArrayList<ItemService>();
    /**
     * Puts the item in the arguments rather than a field, so the fragment framework restores it
     * when it recreates the fragment.
     */
    public static NormalItemDetailFragment newInstance(MKItem mkItem) {
        NormalItemDetailFragment fragment = new NormalItemDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_KEY_MKITEM, mkItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMKItem = (MKItem) args.getSerializable(ARGS_KEY_MKITEM);
        }
        // init must run before initData and before onCreateView, because initView and initListener
        // attach the adapter and listeners that init creates.
        init();
        // Fills the discount lists once per fragment instance. setUpView only reads them, so
        // promotion rows are never added twice from data.
        initData();
    }

    @Override
    public void onStop() {
        // Hides the sku sheet when the screen stops, so the overlay is not left open when the user
        // returns.
        if (skuFragment != null && skuFragment.isVisible()) {
            hideSkuFragment();
        }
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (DetailActivity) getActivity();
        if (DEBUG) {
            Log.d(LOG_TAG, "onCreateView");
        }
        // Both blocks are inflated into the activity's layout, not into the fragment's own view.
        // This method returns whatever the superclass builds.
        View cuxiaoView = ((ViewStub) getActivity().findViewById(R.id.block_cuxiao)).inflate();
        View bottomBar = ((ViewStub) getActivity().findViewById(R.id.block_bar_normal)).inflate();
        mCuxiaoBlock = cuxiaoView;
        mAddCartButton = (Button) bottomBar.findViewById(R.id.addcart);
        //如果是电子券，显示立即购买
        if (mMKItem.getVirtual_mark() == 1) {
            ViewUtils.setVisibility(mAddCartButton, false);
        }
        mBuyButton = (Button) bottomBar.findViewById(R.id.buy);
        mGoToCartButton = bottomBar.findViewById(R.id.rl_goto_cart);
        mCartNumTextView = (TextView) bottomBar.findViewById(R.id.cart_num);
         bottomBar.findViewById(R.id.customServiceLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the stored session token to the Udesk SDK before opening the chat, so the
                // conversation is tied to the current user.
                UdeskSDKManager.getInstance().setUserInfo(getContext(), MKStorage.getStringValue("session_token", ""), null, null);
                   UdeskSDKManager.getInstance().showRobotOrConversation(getContext());
            }
        });
        mHuangouBlock = (ViewGroup) cuxiaoView.findViewById(R.id.huangou_block);
        mManjianBlock = (ViewGroup) cuxiaoView.findViewById(R.id.manjian_layout);
        mSaleSetBlock = (ViewGroup) cuxiaoView.findViewById(R.id.sale_set_block);
        mHuangouHeaderFirstTextView = (TextView) cuxiaoView.findViewById(R.id.huangou_header_first);
        mHuangouListView = (ListView) cuxiaoView.findViewById(R.id.huangou_list_view);
        mSaleSetCutDownTextView = (TextView) cuxiaoView.findViewById(R.id.sale_set_cut_down);
        mSaleSetNumTextView = (TextView) cuxiaoView.findViewById(R.id.sale_set_num);
        mSaleSetPics = (LinearLayout) cuxiaoView.findViewById(R.id.sale_set_pics);
        mHuangouHeaderView = cuxiaoView.findViewById(R.id.huangou_header);
        mSaleSetHeaderView = cuxiaoView.findViewById(R.id.sale_set_header);
        mSaleSetDetailView = cuxiaoView.findViewById(R.id.sale_set_detail);
        // The order matters: initView hides the sub-blocks, initListener attaches handlers, and
        // setUpView then reveals only the sub-blocks that have data.
        initView();
        initListener();
        setUpView();
        // Registration lets onEventMainThread receive LoginEvent. onDestroyView unregisters, so
        // events are delivered only while the view exists.
        EventBus.getDefault().register(this);
        // Tapping the dimmed background behind the sku sheet closes the sheet. showSkuFragment
        // makes this background visible.
        activity.findViewById(R.id.detail_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSkuFragment();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) {
            Log.d(LOG_TAG, "onDestroyView");
        }
        // Cancelling the timer stops onTick and onFinish from touching views and getActivity after
        // the view is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.d(LOG_TAG, "onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.d(LOG_TAG, "onPause");
        }
    }

    @Override
    public void onCartNumberChange(int number) {
        super.onCartNumberChange(number);
        mCartNum = number;
        setCartNum();
    }

    /**
     * Sets the badge, enables or disables buying from stock and status, and fills the huangou,
     * sale-set and manjian sections. Any section whose list is empty stays hidden as initView left
     * it.
     */
    private void setUpView() {
        //设置购物车角标
        mCartNum = DataUtil.getCartNum(getActivity());
        setCartNum();
        //设置按钮状态
        boolean isHave = false;
        if (mMKItem.getItem_sku_list() != null) {
            for (MKItemSku itemSku : mMKItem.getItem_sku_list()) {
                if (itemSku.getStock_num() > 0) {
                    isHave = true;
                    break;
                }
            }
        }
        if (mMKItem.getItem_sku_list() == null || mMKItem.getItem_sku_list().length <= 0 || !isHave) {
            showCannotBuy();
            ((TextView) getActivity().findViewById(R.id.sellout)).setText("商品已售罄");
        } else {
            getActivity().findViewById(R.id.sellout).setVisibility(View.GONE);
        }
        // Status is checked after the stock test and can override its label. Statuses 1–3, 5, 6
        // and 7 disable buying with their own text. Status 4 only hides the label when some sku
        // has stock, so an in-stock status 4 item stays buyable.
        switch (mMKItem.getStatus()) {
            case 1:
            case 2:
            case 3:
                showCannotBuy();
                ((TextView) getActivity().findViewById(R.id.sellout)).setText("商品未上架");
                break;
            case 4:
                if (isHave) {
                    getActivity().findViewById(R.id.sellout).setVisibility(View.GONE);
                }
                break;
            case 5:
            case 6:
                showCannotBuy();
                ((TextView) getActivity().findViewById(R.id.sellout)).setText("商品已下架");
                break;
            case 7:
                showCannotBuy();
                ((TextView) getActivity().findViewById(R.id.sellout)).setText("商品即将开售");
                TextView countDown = (TextView) getDetailActivity().findViewById(R.id.countDown);
                countDown.setVisibility(View.VISIBLE);
                // Buying stays disabled until the countdown's onFinish calls showCanBuy.
                beginCountTask(countDown);
                break;
        }
        // The header uses only the first HuangouItem's thresholds, even when several activities
        // with different thresholds feed the list.
        if (mHuangouItemList.size() > 0) {
            mHuangouBlock.setVisibility(View.VISIBLE);
            HuangouItem huangouItem = mHuangouItemList.get(0);
            mHuangouHeaderFirstTextView.setText("满" + NumberUtil.getFormatPrice(huangouItem.getManduoshao()) + "另加"
                    + NumberUtil.getFormatPrice(huangouItem.getJianduoshao()) + ",可换购以下商品");
            mHuangouListAdapter.notifyDataSetChanged();
        }
        if (mSaleSetInfoList.size() > 0) {
            mSaleSetBlock.setVisibility(View.VISIBLE);
            // The cut-down figure and pictures come from the largest-discount sale set, while the
            // count covers every sale set. For example, three sale sets give a count of 3 but show
            // the pictures of just one.
            mSaleSetCutDownTextView.setText(NumberUtil.getFormatPrice(mMostDiscountSaleSetInfo.getDiscount_amount()) + "");
            mSaleSetNumTextView.setText("共" + mSaleSetInfoList.size() + "款");
            for(MKItemMarketItem mkItemMarketItem : mMostDiscountSaleSetInfo.getMarket_activity().getTarget_item_list()){
                // Inflating with attachToRoot false keeps the layout params from mSaleSetPics, and
                // the view is then added by hand.
                ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_sale_set_pic_in_activity_detail, mSaleSetPics, false);
                if (mkItemMarketItem.getIcon_url() == null) {
                    imageView.setImageResource(R.drawable.loading_default_img);
                } else {
                    MKImage.getInstance().getImage(mkItemMarketItem.getIcon_url(), MKImage.ImageSize.SIZE_250, imageView);
                }
                mSaleSetPics.addView(imageView);
            }
        }

        // Builds one styled text with one paragraph per manjian entry. A gift name becomes a
        // clickable span that opens that gift's detail page.
        if (mManjianInfoList.size() > 0) {
            SpannableStringBuilder manjianText = new SpannableStringBuilder();
            for (int i = 0; i < mManjianInfoList.size(); i++) {
                MKItemDiscountInfo mkItemDiscountInfo = mManjianInfoList.get(i);
                // An entry with a consume threshold of zero or less adds no text, yet it still
                // takes part in the separator logic below.
                if (mkItemDiscountInfo.getConsume() > 0) {
                    manjianText.append("满" + NumberUtil.getFormatPrice(mkItemDiscountInfo.getConsume()) + "元");
                    if (mkItemDiscountInfo.getDiscount_amount() > 0) {
                        manjianText.append("，减" + NumberUtil.getFormatPrice(mkItemDiscountInfo.getDiscount_amount()) + "元");
                    }
                    if (1 == mkItemDiscountInfo.getFree_postage()) {
                        manjianText.append("，包邮");
                    }
                    if (mkItemDiscountInfo.getGift_list() != null && mkItemDiscountInfo.getGift_list().length > 0) {
                        // Only the first gift in the array is linked. Any further gifts in the
                        // same entry are not shown.
                        final MKItem gift = mkItemDiscountInfo.getGift_list()[0];
                        manjianText.append("，赠送 ");
                        View.OnClickListener l = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到商品详情
                                DetailActivity.start(getActivity(), gift.getItem_uid());
                            }
                        };
                        SpannableString giftSpan = new SpannableString(gift.getItem_name());
                        // The span covers the whole gift name. INCLUSIVE_EXCLUSIVE means text
                        // inserted at its start would join the span, and text at its end would
                        // not.
                        giftSpan.setSpan(new Clickable(l), 0, gift.getItem_name().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        manjianText.append(giftSpan);
                        giftItem = mkItemDiscountInfo.getGift_list()[0];
                    }
                }
                // Separators go between entries by index only. For example, three entries give two
                // blank-line breaks, even if the middle entry added no text.
                if (i < mManjianInfoList.size() - 1) {
                    manjianText.append("\n\n");
                }
            }
            mManjianBlock.setVisibility(View.VISIBLE);
            TextView manjian_text = (TextView) mManjianBlock.findViewById(R.id.manjian_text);
            // LinkMovementMethod is what routes touches to the ClickableSpan. Without it the gift
            // name would render but not respond to taps.
            manjian_text.setMovementMethod(LinkMovementMethod.getInstance());
            manjian_text.setText(manjianText);
        } else {
            mManjianBlock.setVisibility(View.GONE);
        }
    }

    //商品可售卖的界面设置
    private void showCanBuy() {
        mAddCartButton.setBackgroundResource(R.drawable.shape_border_theme_color);
        mAddCartButton.setClickable(true);
        mAddCartButton.setTextColor(Color.RED);
        mBuyButton.setBackgroundResource(R.drawable.shape_ring_full_red);
        mBuyButton.setClickable(true);
        getActivity().findViewById(R.id.sellout).setVisibility(View.GONE);
    }

    //商品不可售卖的界面设置
    private void showCannotBuy() {
        mAddCartButton.setBackgroundResource(R.drawable.shape_full_gray);
        mAddCartButton.setClickable(false);
        mAddCartButton.setTextColor(Color.WHITE);
        mBuyButton.setBackgroundResource(R.drawable.shape_full_gray);
        mBuyButton.setClickable(false);
        // Both buttons are greyed out and made unclickable, and the sellout label is shown.
        // Callers then set that label's text.
        getActivity().findViewById(R.id.sellout).setVisibility(View.VISIBLE);
    }

    //设置购物车角标数量
    private void setCartNum() {
        mCartNumTextView.setText(mCartNum + "");
        // A count of zero or less hides the badge, while its text is still updated.
        if (mCartNum > 0) {
            mCartNumTextView.setVisibility(View.VISIBLE);
        } else {
            mCartNumTextView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // With no discount entries the whole promotion block is hidden. Otherwise every sub-block
        // starts hidden and collapsed, and setUpView shows the ones with data.
        if (mMKItem.getDiscount_info_list() == null || mMKItem.getDiscount_info_list().length == 0) {
            mCuxiaoBlock.setVisibility(View.GONE);
        } else {
            mHuangouBlock.setVisibility(View.GONE);
            mManjianBlock.setVisibility(View.GONE);
            mSaleSetBlock.setVisibility(View.GONE);
            mHuangouHeaderView.setSelected(false);
            mSaleSetHeaderView.setSelected(false);
            mHuangouListView.setVisibility(View.GONE);
            mSaleSetDetailView.setVisibility(View.GONE);
            // Relies on init having created mHuangouListAdapter already. The adapter reads
            // mHuangouItemList on each getCount call.
            mHuangouListView.setAdapter(mHuangouListAdapter);
        }
    }

    private void initData() {
        if (mMKItem.getDiscount_info_list() != null) {
            // Each entry goes to at most one list, checked in this order: huangou first, then
            // manjian, then sale set. The loop stops at the first entry without a market activity,
            // so entries after it are not sorted.
            for (MKItemDiscountInfo mkItemDiscountInfo : mMKItem.getDiscount_info_list()) {
                MKItemMarketActivity mkItemMarketActivity = mkItemDiscountInfo.getMarket_activity();
                if (mkItemMarketActivity == null) {
                    break;
                }
                if (mkItemMarketActivity.isHuangou()) {
                    mHuangouInfoList.add(mkItemDiscountInfo);
                } else if (mkItemMarketActivity.isManjian()) {
                    mManjianInfoList.add(mkItemDiscountInfo);
                } else if (mkItemMarketActivity.isSaleSet()) {
                    // The best entry is replaced only on a strictly larger discount. For example,
                    // amounts 500, 800 and 800 select the second entry.
                    if (mMostDiscountSaleSetInfo == null) {
                        mMostDiscountSaleSetInfo = mkItemDiscountInfo;
                    } else if (mMostDiscountSaleSetInfo.getDiscount_amount() < mkItemDiscountInfo.getDiscount_amount()) {
                        mMostDiscountSaleSetInfo = mkItemDiscountInfo;
                    }
                    mSaleSetInfoList.add(mkItemDiscountInfo);
                }
            }
        }
        // Flattens each huangou activity into one HuangouItem per target item, and each copies
        // that activity's consume and discount amounts. For example, activities with 3 and 2
        // targets give 5 rows.
        for (MKItemDiscountInfo huangouItemDiscountInfo : mHuangouInfoList) {
            for (MKItemMarketItem itemMarketItem : huangouItemDiscountInfo.getMarket_activity().getTarget_item_list()) {
                HuangouItem huangouItem = new HuangouItem();
                huangouItem.setJianduoshao(huangouItemDiscountInfo.getDiscount_amount());
                huangouItem.setManduoshao(huangouItemDiscountInfo.getConsume());
                huangouItem.setItemMarketItem(itemMarketItem);
                mHuangouItemList.add(huangouItem);
            }
        }
    }

    private void initListener() {
        mAddCartButton.setOnClickListener(mAddCartListener);
        mBuyButton.setOnClickListener(mBuyListener);
        mGoToCartButton.setOnClickListener(mGoToCartListener);
        mHuangouHeaderView.setOnClickListener(mHuangouHeaderClickListener);
        mSaleSetHeaderView.setOnClickListener(mSaleSetHeaderClickListener);
        mSaleSetPics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast works because mSaleSetInfoList is created as an ArrayList.
                // SaleSetActivity receives every sale set, not only the one drawn.
                SaleSetActivity.start(getContext(), (ArrayList<MKItemDiscountInfo>) mSaleSetInfoList);
            }
        });
    }

    /**
     * Builds the listeners and the adapter as fields before any view exists. initListener and
     * initView attach them later from onCreateView.
     */
    private void init() {
        mAddCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sku sheet tagged with the add-to-cart action. The purchase itself
                // happens only when the sheet reports back through getSkuUid.
                showSkuFragment(ADD_CART_ACTION);

            }
        };
        mBuyListener = new View.OnClickListener() {
            public void onClick(View v) {
                showSkuFragment(NOW_BUY_ACTION);
            }
        };

        mGoToCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login with the "shopcart" context. onEventMainThread
                // matches that context and opens the cart after login.
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("loginContext", "shopcart");
                    startActivity(intent);
                } else {
                    Nav.from(getContext()).toUri(FilterUrl.getInstance().getCART());
                }
            }
        };
        mHuangouHeaderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's visibility is the toggle state, and the header's selected flag
                // mirrors it for styling.
                if (mHuangouListView.getVisibility() == View.VISIBLE) {
                    mHuangouHeaderView.setSelected(false);
                    mHuangouListView.setVisibility(View.GONE);
                } else {
                    mHuangouHeaderView.setSelected(true);
                    mHuangouListView.setVisibility(View.VISIBLE);
                }
            }
        };

        mSaleSetHeaderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaleSetDetailView.getVisibility() == View.VISIBLE) {
                    mSaleSetHeaderView.setSelected(false);
                    mSaleSetDetailView.setVisibility(View.GONE);
                } else {
                    mSaleSetHeaderView.setSelected(true);
                    mSaleSetDetailView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Feeds the huangou ListView from mHuangouItemList with one row per target item. It
        // follows the view-holder pattern: the holder rides in the row's tag.
        mHuangouListAdapter = new BaseAdapter() {
            // One listener serves every row. It finds the tapped item through the holder in the
            // view's tag, so getView must refresh holder.mHuangouItem on each bind.
            private View.OnClickListener mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    MKItemMarketItem itemMarketItem = holder.mHuangouItem.getItemMarketItem();
                    //跳转到detail
                    DetailActivity.start(getActivity(), itemMarketItem.getItem_uid());
                }
            };
            @Override
            public int getCount() {
                return mHuangouItemList.size();
            }

            @Override
            public Object getItem(int position) {
                return mHuangouItemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated, given the shared listener and tagged with a new holder only
                // when not recycled. Recycled rows keep their listener and holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_huangou_in_activity_detail, parent, false);
                    Holder holder = new Holder();
                    holder.mHuangouHeaderTextView = (TextView) convertView.findViewById(R.id.huangou_header);
                    holder.mHuangouImageView = (ImageView) convertView.findViewById(R.id.huangou_pic);
                    holder.mHuangouTitleTextView = (TextView) convertView.findViewById(R.id.huangou_title);
                    convertView.setOnClickListener(mClickListener);
                    convertView.setTag(holder);
                }
                HuangouItem currentItem = mHuangouItemList.get(position);
                // Binding row 0 also rewrites the block header with that row's thresholds, the
                // same text setUpView sets.
                if (position == 0) {
                    mHuangouHeaderFirstTextView.setText("满" + NumberUtil.getFormatPrice(currentItem.getManduoshao()) + "另加"
                            + NumberUtil.getFormatPrice(currentItem.getJianduoshao()) + ",可换购以下商品");
                }
                Holder holder = (Holder) convertView.getTag();
                holder.mHuangouItem = currentItem;
                holder.mHuangouHeaderTextView.setText("满" + NumberUtil.getFormatPrice(currentItem.getManduoshao()) + "另加"
                        + NumberUtil.getFormatPrice(currentItem.getJianduoshao()) + ",可换购以下商品");

                holder.mHuangouTitleTextView.setText(currentItem.getItemMarketItem().getItem_name());
                String url = currentItem.getItemMarketItem().getIcon_url();
                // A null icon URL falls back to the placeholder drawable. This also clears any
                // image left on a recycled row.
                if (url != null) {
                    MKImage.getInstance().getImage(currentItem.getItemMarketItem().getIcon_url(), MKImage.ImageSize.SIZE_250, holder.mHuangouImageView);
                } else {
                    holder.mHuangouImageView.setImageResource(R.drawable.loading_default_img);
                }
                return convertView;
            }

            class Holder {
                public TextView mHuangouHeaderTextView;
                public TextView mHuangouTitleTextView;
                public ImageView mHuangouImageView;
                HuangouItem mHuangouItem;

            }
        };

    }

    private MKItem giftItem;

    /**
     * Connects a plain click listener to text spans. ClickableSpan's abstract onClick(View) has
     * the same signature as View.OnClickListener's, so one method serves both.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener{
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l){
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
            Log.d("~~~~","~~~~~~~~~~~!!!!~~~~~~");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Colours the link with the theme colour and removes the default underline that
            // ClickableSpan would draw.
            ds.setColor(getResources().getColor(R.color.themeColor));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 开始显示倒计时
     * @param countDown
     */
    private void beginCountTask(final TextView countDown) {
        // The remaining time is in seconds and is scaled to milliseconds; the long literal makes
        // the product a long. For example, 90 gives 90000 ms with a tick every second.
        CountDownTimer timer = new CountDownTimer(mMKItem.getSales_remain_time() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Converts the milliseconds left back to whole seconds before formatting. For
                // example, 61500 ms becomes 61.
                countDown.setText("距离开售还有" + AndroidUtil.convertTime(millisUntilFinished / 1000));
            }
            @Override
            public void onFinish() {
                countDown.setVisibility(View.GONE);
                ((TextView) getActivity().findViewById(R.id.sellout)).setText("赶紧抢购吧！！！");
                showCanBuy();
            }
        };
        // Stored so onDestroyView can cancel it.
        mCountDownTimer = timer;
        timer.start();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press on key down closes an open sku sheet and consumes the event. Otherwise the
        // superclass decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && skuFragment != null && skuFragment.isVisible()) {
            hideSkuFragment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加入购物车接口
     */
    public void addCart(String skuUid, final int num, List<ItemService> serviceList) {
        // Adds to the cart remotely. The badge is updated only in onSuccess.
        MKItemCenter.addCart(skuUid, num, serviceList, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                UIUtil.toast(activity, "加入购物车成功");
                // The stored count is raised by the quantity added, not by one line item. For
                // example, a stored 3 plus num 2 gives 5, which is saved and pushed to the badge.
                int currentNum = DataUtil.getCartNum(activity);
                currentNum = currentNum + num;
                DataUtil.setCartNum(activity, currentNum);
                onCartNumberChange(currentNum);
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {

            }

            @Override
            public void onError() {
                UIUtil.toast(activity, "加入购物车失败");
            }

        });
    }

    /**
     * 立即购买接口
     *
     * @param skuUid      sku编号
     * @param num         购买数量
     * @param serviceList 用户所选服务列表
     */
    public void buy(String skuUid, int num, ArrayList<ItemService> serviceList) {
        // Builds a single cart line from the item's own fields and sends it to checkout without
        // touching the server cart.
        if (mMKItem != null) {
            ArrayList<MKCartItem> cartItems = new ArrayList<>();
            MKCartItem cartItem = new MKCartItem();
            cartItem.setSku_uid(skuUid);
            cartItem.setItem_uid(mMKItem.getItem_uid());
            cartItem.setItem_name(mMKItem.getItem_name());
            cartItem.setSeller_id(String.valueOf(mMKItem.getSeller_id()));
            if (mMKItem.getItem_brand() != null) {
                cartItem.setItem_brand_id(mMKItem.getItem_brand().getId());
            }
            cartItem.setCategory_id(String.valueOf(mMKItem.getCategory_id()));
            cartItem.setItem_type(mMKItem.getItem_type());
            cartItem.setIcon_url(mMKItem.getIcon_url());
            cartItem.setMarket_price(String.valueOf(mMKItem.getMarket_price()));
            cartItem.setPromotion_price(String.valueOf(mMKItem.getPromotion_price()));
            cartItem.setWireless_price(String.valueOf(mMKItem.getWireless_price()));
            cartItem.setNumber(num);
            cartItem.setSale_begin(String.valueOf(mMKItem.getSale_begin()));
            cartItem.setSale_end(String.valueOf(mMKItem.getSale_end()));
            cartItem.setService_list(serviceList);
            cartItem.setVirtual_mark(mMKItem.getVirtual_mark());

            ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<MKItemSkuProperty>();
            // When the item has skus, the properties marked selected are matched against them. A
            // matching sku's wireless price replaces the item-level price set above.
            if (mMKItem.getItem_sku_list().length > 0) {
                for (MKItemSkuProperty property : mMKItem.getSku_property_list()) {
                    if (property.isSelected()) {
                        selectProperty.add(property);
                    }
                }
                MKItemSku selectItemSku = getItemSku(selectProperty);
                if (selectItemSku != null) {
                    cartItem.setWireless_price(String.valueOf(selectItemSku.getWireless_price()));
                }
            }
            cartItems.add(cartItem);

            // The settlement screen takes a list of per-seller groups, so the single line is
            // wrapped twice.
            ArrayList<ArrayList<MKCartItem>> cartItemsList = new ArrayList<ArrayList<MKCartItem>>();
            cartItemsList.add(cartItems);
            BizInfo bizInfo = MKStorage.getBizInfo();
            // With multi-mall business info, checkout goes to SettlementActivity. Otherwise
            // CartOrderActivity2 receives the flat list through extras. Both use source type 2.
            if (bizInfo != null && bizInfo.isMultiMall()) {
                SettlementActivity.start(this, cartItemsList, mMKItem.getSeller_id(), 2);
            } else {
                Intent intent = new Intent(activity, CartOrderActivity2.class);
                intent.putExtra("cart_items", cartItems);
                intent.putExtra("SELLER_ID", mMKItem.getSeller_id());
                intent.putExtra("source_type", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * These fields hold the last sku selection, so onEventMainThread can repeat the add or buy
     * after login.
     */
    private String skuUid;
    private int goodNum;


    /**
     * 获取MKItemSku对象
     *
     * @param sku    购买商品的sku
     * @param num    购买的商品数量
     * @param action 目的地动作 加入购物车:0 立即购买:1
     * @param chosenService 用户所选服务列表
     */

    @Override
    public void getSkuUid(MKItemSku sku, int num, List<MkAddedService> chosenService, int action) {
        // A null sku clears skuUid, but goodNum and the services are still stored.
        if (sku == null) {
            skuUid = null;
        } else {
            skuUid = sku.getSku_uid();
        }
        goodNum = num;
        // Cleared first so services from an earlier selection don't carry over into this purchase.
        mChosenService.clear();
        if (chosenService != null && chosenService.size() > 0) {
            for (MkAddedService service : chosenService) {
                mChosenService.add(MKModelTransfer.MKAddedService2ItemService(service));
            }
        }
        switch (action) {
            case ADD_CART_ACTION:
                StringBuffer property = new StringBuffer();
                for (MKItemSkuProperty mkItemSkuProperty : sku.getSku_property_list()) {
                    property.append(mkItemSkuProperty.getValue()).append(" ");
                }
                // A logged-out user is sent to login with a context string. onEventMainThread
                // matches that string to replay addCart with the stored fields.
                if (!MKUserCenter.isLogin()) {
                    /** 从详情加入购物车 */
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-addcart");
                    startActivity(intent);
                } else {
                    addCart(skuUid, goodNum, mChosenService);
                }
                break;
            case NOW_BUY_ACTION:
                //立即购买操作,判断用户是否登录
                if (!MKUserCenter.isLogin()) {
                    /** 从详情立即购买 */
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-buy");
                    startActivity(intent);
                } else {
                    buy(skuUid, goodNum, mChosenService);
                }
                break;
        }
    }
    /**
     * 登录完成后的ADDCART以及BUY方法
     */
    public void onEventMainThread(LoginEvent event) {
        if ("detail-addcart".equals(event.loginCotext)) {
            addCart(skuUid, goodNum, mChosenService);
        } else if ("detail-buy".equals(event.loginCotext)) {
            buy(skuUid, goodNum, mChosenService);
        } else if (TextUtils.equals("shopcart", event.loginCotext)) {
            Nav.from(getContext()).toUri(FilterUrl.getInstance().getCART());
        }
    }

    /**
     * The first call adds the sheet to the back stack with the requested action. Later calls reuse
     * the same instance, update its action and show it again.
     */
    public void showSkuFragment(int action) {
        activity.findViewById(R.id.detail_background).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.push_bottom_in,
                R.anim.push_bottom_out
        );
        if (skuFragment == null) {
            skuFragment = SkuFragment.getInstance(action);
            skuFragment.setSkuListener(NormalItemDetailFragment.this);
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, at the cost of this transaction not being part of the saved state.
            fragmentTransaction.add(R.id.detail_sku_fragment, skuFragment, "sku")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            skuFragment.setAction(action);
            fragmentTransaction.show(skuFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The sheet is hidden rather than removed, so showSkuFragment can show the same instance
     * again. The visibility check makes repeated calls, as from onStop and the background tap, do
     * nothing.
     */
    private void hideSkuFragment() {
        if (skuFragment != null && skuFragment.isVisible()) {
            activity.findViewById(R.id.detail_background).setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.setCustomAnimations(
                    R.anim.push_bottom_in,
                    R.anim.push_bottom_out
            );
            fragmentTransaction.hide(skuFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Walks the item's skus in order and returns the first one whose properties match every entry
     * in pList by name and value. It returns null when none matches.
     */
    private MKItemSku getItemSku(ArrayList<MKItemSkuProperty> pList) {
        for (MKItemSku sku : mMKItem.getItem_sku_list()) {
            // A sku whose property count differs from the selection ends the search at once, with
            // null.
            if (pList.size() != sku.getSku_property_list().length) {
                break;
            }

            boolean[] result = new boolean[pList.size()];
            for (boolean b : result) {
                b = false;
            }
            for (int i = 0; i < pList.size(); i++) {
                MKItemSkuProperty p1 = pList.get(i);
                for (int j = 0; j < pList.size(); j++) {
                    if (TextUtils.equals(p1.getName(), sku.getSku_property_list()[j].getName()) &&
                            TextUtils.equals(p1.getValue(), sku.getSku_property_list()[j].getValue())) {
                        result[i] = true;
                    }
                }
            }

            // ANDs the per-property flags together, so one unmatched selected property rules this
            // sku out.
            boolean skuResult = true;
            for (boolean b : result) {
                skuResult &= b;
            }
            if (skuResult) {
                return sku;
            }
        }
        return null;
    }

    /**
     * One row of the huangou list: a target item together with the consume and discount amounts of
     * its activity, copied in initData.
     */
    private class HuangouItem {
        private long manduoshao;
        private long jianduoshao;
        private MKItemMarketItem itemMarketItem;

        public long getManduoshao() {
            return manduoshao;
        }

        public void setManduoshao(long manduoshao) {
            this.manduoshao = manduoshao;
        }

        public long getJianduoshao() {
            return jianduoshao;
        }

        public void setJianduoshao(long jianduoshao) {
            this.jianduoshao = jianduoshao;
        }

        public MKItemMarketItem getItemMarketItem() {
            return itemMarketItem;
        }

        public void setItemMarketItem(MKItemMarketItem itemMarketItem) {
            this.itemMarketItem = itemMarketItem;
        }
    }
}
