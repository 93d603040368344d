/*
 * Shows the shopping cart as a RecyclerView over a tree of cart nodes and keeps the checkout bar
 * in step with it. A fetch on start or on unhide loads the shop cart list. decorate() turns that
 * list into wraps, a node tree built by TreeBuilder, and two flat indexes. ShopCartAdapter then
 * picks a view holder for each visible node type, while ShopCartDecoration draws gaps, dividers
 * and service padding. Selection, quantity, barter and removal changes redraw the list, then
 * getCartOutline() walks the full flat index to rebuild mCart and the huangou block prices.
 * refreshCartFeature() reads mCart and so must come after it; it updates the select-all icon,
 * total, checkout count, Higo limit hint and the cart count event. mShopCartMode decides whether
 * rows use the normal selection, which feeds checkout and totals, or the edit selection, which
 * feeds deletion.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketActivity;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.multiple.cart.MKCartMultipleResponse;
import com.brilelia.lib.multiple.cart.MKShopCart;
import com.brilelia.uikit.component.IconFontTextView;
import com.brilelia.uikit.data.model.DataNode;
import com.brilelia.uikit.data.model.NodeFlatIndex;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.event.CartAddBarterItemEvent;
import com.lorbefen.mall.event.ShopCartNotifyEvent;
import com.lorbefen.mall.model.cart.Cart;
import com.lorbefen.mall.model.cart.CartItemWrap;
import com.lorbefen.mall.model.cart.CartShopWrap;
import com.lorbefen.mall.model.cart.CartWrap;
import com.lorbefen.mall.model.cart.HuangouBlock;
import com.lorbefen.mall.model.cart.HuangouTargetWrap;
import com.lorbefen.mall.model.cart.ManjianBlock;
import com.lorbefen.mall.model.cart.Store;
import com.lorbefen.mall.model.cart.node.CartShopNode;
import com.lorbefen.mall.model.cart.node.HuangouBlockNode;
import com.lorbefen.mall.model.cart.node.HuangouFooterNode;
import com.lorbefen.mall.model.cart.node.HuangouTragetItemNode;
import com.lorbefen.mall.model.cart.node.MCartNode;
import com.lorbefen.mall.model.cart.node.ManjianBlockNode;
import com.lorbefen.mall.model.cart.node.NormalCartItemNode;
import com.lorbefen.mall.model.cart.node.SaleSetBlockNode;
import com.lorbefen.mall.model.cart.node.SaleSetFooterNode;
import com.lorbefen.mall.model.cart.node.ServiceNode;
import com.lorbefen.mall.model.cart.node.ShopCartBaseNode;
import com.lorbefen.mall.model.cart.node.TreeBuilder;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.ImageSpanStringBuilder;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.SpanStringHelper;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ShopCartFragmentM extends BaseFragment {
    public static String TAG = ShopCartFragmentM.class.getSimpleName();

    /**
     * Dimensions here are in dp; initView converts them to pixels with AndroidUtil.dpToPx before
     * handing them to ShopCartDecoration.
     */
    private static final int           LAYOUT                    = R.layout.fragment_cart_m;
    /**
     * Extra bottom space, in dp, added below the last service row of each run of consecutive
     * service rows.
     */
    private static final int           PADDING_BOTTON_SERVICE_DP = 8;
    private static final int           ITEM_BACKGROUND_COLOR_RES = R.color.default_background;
    private static final int           ITEM_DIVIDER_COLOR_RES    = R.color.default_separate_gray;
    /**
     * Gap, in dp, added above every store row except the one at adapter position 0.
     */
    private static final int           DISTANCE_DP               = 14;
    /**
     * Thickness, in dp, of the divider strip drawn in a row's top offset.
     */
    private static final int           DIVIDER_WIDTH_DP          = 1;
    /**
     * The two modes decide which flag every view holder, select-all and outline step reads:
     * isSelected in normal mode, isSelectedToEdit in edit mode. Any other value makes the mode
     * switches throw.
     */
    private final        int           SHOP_CART_MODE_NORMAL     = 1;
    private final        int           SHOP_CART_MODE_EDIT       = 2;
    /**
     * Starts in normal mode; only setShopCartMode changes it, and it also clears both kinds of
     * selection when it does.
     */
    private              int           mShopCartMode             = SHOP_CART_MODE_NORMAL;
    /**
     * Root of the node tree. It stays null until the first successful fetch, which is why the
     * select-all helpers check for null before touching it.
     */
    private              MCartNode     mCartNode;
    private RecyclerView mCartRecyclerView;
    private RecyclerView.LayoutManager mCartLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Summary of stores, counts and totals. getCartOutline replaces it with a new instance on each
     * call, and refreshCartFeature, checkHigoLimit and the checkout button read from it.
     */
    private Cart                    mCart               = new Cart();
    /**
     * Reused across fetches; decorate() hands it the shop wrap list before building the tree from
     * it.
     */
    private CartWrap                mCartWrap           = new CartWrap();
    /**
     * Full flat index of the tree with the root left out. getCartOutline, removeCartItem and the
     * delete button walk this one.
     */
    private NodeFlatIndex           mShopCartItemFlatIndex;
    /**
     * Visible subset of the flat index. The adapter's positions and the decoration's next-row
     * checks both index into it.
     */
    private NodeFlatIndex.VisibleFlatIndex mShopCartItemVisibleFlatIndex;
    private ShopCartAdapter               mShopCartAdapter;
    private LinearLayout nullLayout;
    private LinearLayout all_select_layout;
    private RelativeLayout       cartLayout;
    private TitleBar             titleBar;
    private IconFontTextView     allSelect;
    private RelativeLayout       payLayout;
    private TextView             goPay;
    private TextView             mDeleteButton;
    private TextView             sumMoneyText;
    private Dialog               deleteDialog;
    private View                 moneyInfoView;
    private View                 mTriangleView;
    private TextView             mHintView;
    private ImageSpanStringBuilder mImageSpanStringBuilder;
    private TextView               mTotalTaxFeeView;
    /**
     * The same list instance is cleared and refilled on every decorate() and is the one held by
     * mCartWrap.
     */
    private List<CartShopWrap>       mCartShopWrapList  = new ArrayList<>();
    /**
     * Raw shop cart list from the latest successful fetch; decorate() reads it.
     */
    private List<MKShopCart> mMkCartShopList;

    /**
     * Arguments are an empty Bundle; the fragment takes no parameters.
     */
    public static ShopCartFragmentM newInstance() {
        Bundle args = new Bundle();
        ShopCartFragmentM fragment = new ShopCartFragmentM();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroyView, so events are only
        // delivered while the view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(LAYOUT, container, false);
        // Must be created before any view holder exists, because several holders build their label
        // spans with it inside bindView.
        mImageSpanStringBuilder = new ImageSpanStringBuilder(view.getContext());
        mImageSpanStringBuilder.setAlignment(ImageSpan.ALIGN_BOTTOM);
        // initView must run first, since initListener attaches to views it looks up.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart () {
        super.onStart();
        // The cart is refetched on every start, so changes made on other screens show up when the
        // user returns.
        fetchCartInfo();
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onHiddenChanged (final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show/hide do not get onStart again, so becoming visible triggers a
        // refetch here too.
        if (hidden == false) {
            fetchCartInfo();
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Receives the barter item the user picked in the list opened by showBarterList. The event
     * carries that call's HuangouBlockNode as its hook, which gets the chosen item as its target;
     * the list is then redrawn and totals recomputed. Events without a hook are ignored.
     */
    public void onEventMainThread(CartAddBarterItemEvent cartAddBarterItemEvent) {
        Object hook = cartAddBarterItemEvent.getmHook();
        if (hook != null) {
            HuangouTargetWrap huangouTargetWrap = new HuangouTargetWrap();
            huangouTargetWrap.setMkItemMarketItem(cartAddBarterItemEvent.getSelectedItem());
            huangouTargetWrap.setMkItemDiscountInfo(cartAddBarterItemEvent.getInfo());
            // The cast requires that the hook is always a HuangouBlockNode, which is the only type
            // showBarterList passes.
            HuangouBlockNode huangouBlockNode = (HuangouBlockNode)hook;
            huangouBlockNode.setTargetHuangouItem(huangouTargetWrap);
            mShopCartAdapter.notifyDataSetChanged();
            // Block prices and mCart must be rebuilt before refreshCartFeature reads them.
            getCartOutline();
            refreshCartFeature();
        }
    }

    private void initView(View view) {
        mCartRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Row changes never resize the RecyclerView itself, so it can skip a full relayout of its
        // own bounds.
        mCartRecyclerView.setHasFixedSize(true);

        mCartLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        // At a density of 2, the 14, 1 and 8 dp values come to about 28, 2 and 16 px.
        mItemDecoration    = new ShopCartDecoration(
                getActivity().getResources().getColor(ITEM_BACKGROUND_COLOR_RES),
                getActivity().getResources().getColor(ITEM_DIVIDER_COLOR_RES),
                AndroidUtil.dpToPx(DISTANCE_DP, getActivity()),
                AndroidUtil.dpToPx(DIVIDER_WIDTH_DP, getActivity()),
                AndroidUtil.dpToPx(PADDING_BOTTON_SERVICE_DP, getActivity()));
        mShopCartAdapter   = new ShopCartAdapter();

        nullLayout = (LinearLayout)view.findViewById(R.id.cart_null);
        all_select_layout = (LinearLayout)view.findViewById(R.id.all_select_layout);
        cartLayout = (RelativeLayout)view.findViewById(R.id.shop_cart_layout);
        titleBar = (TitleBar)view.findViewById(R.id.cart_title);
        allSelect = (IconFontTextView)view.findViewById(R.id.cart_all_select);
        payLayout = (RelativeLayout)view.findViewById(R.id.cart_pay_layout);
        goPay = (TextView)view.findViewById(R.id.shop_cart_go_pay);
        mDeleteButton = (TextView)view.findViewById(R.id.delete);
        sumMoneyText = (TextView)view.findViewById(R.id.shop_cart_sum_money);
        moneyInfoView = view.findViewById(R.id.money_info);
        mTriangleView = view.findViewById(R.id.shape_triangle);
        mHintView = (TextView)view.findViewById(R.id.hint);
        mTotalTaxFeeView = (TextView)view.findViewById(R.id.total_tax_fee);

        mCartRecyclerView.setLayoutManager(mCartLayoutManager);
        mCartRecyclerView.setAdapter(mShopCartAdapter);
        mCartRecyclerView.addItemDecoration(mItemDecoration);
        // Shows a zero count on the checkout button until a fetch recomputes it.
        setCartSelectedNumber(0);
        // Builds the delete confirmation dialog once; later calls return early because
        // deleteDialog is already set.
        initDialog();
    }

    /**
     * The hint text and its triangle pointer are always shown and hidden together.
     */
    private void showHint(CharSequence hint) {
        mHintView.setText(hint);
        mHintView.setVisibility(View.VISIBLE);
        mTriangleView.setVisibility(View.VISIBLE);
    }

    private void hideHint() {
        mHintView.setVisibility(View.GONE);
        mTriangleView.setVisibility(View.GONE);
    }

    /**
     * Lifting the limit also re-enables checkout, undoing showHigoLimit.
     */
    private void hideHigoLimit() {
        hideHint();
        goPay.setEnabled(true);
    }

    private void showHigoLimit(CharSequence hint) {
        showHint(hint);
        goPay.setEnabled(false);
    }

    /**
     * Checkout is blocked as soon as one store in mCart reaches its Higo order limit; the loop
     * stops at the first such store. Without Higo info, or with no store at the limit, the hint is
     * hidden and checkout enabled. Because it reads mCart, it only reflects the state after the
     * last getCartOutline.
     */
    private void checkHigoLimit() {
        BizInfo bizInfo = MKStorage.getBizInfo();
        if (Higos.hasHigoInfo(bizInfo)) {
            boolean canSettle = true;
            for (Store store : mCart.getmStoreList()) {
                if (Higos.reachOrderHigoLimit(bizInfo, store)) {
                    canSettle = false;
                    break;
                }
            }

            if (canSettle) {
                hideHigoLimit();
            } else {
                showHigoLimit(Higos.getCartLimitMsg(bizInfo));
            }
        } else {
            hideHigoLimit();
        }
    }


    private void setCartSelectedNumber(int num){
        // With num 3 the button label ends in "(3)".
        goPay.setText("去结算(" + num + ")");
    }

    /**
     * Shows the loading state before the request; both result paths hide it again.
     */
    public void fetchCartInfo() {
        showLoading(false);
        fetchData();
    }

    private void fetchData() {
        // Success stores the shop list and rebuilds everything. Failure and error both fall back
        // to the empty cart view.
        MKCartCenter.getCartListMultiple(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject obj) {
                MKCartMultipleResponse cartResponse = (MKCartMultipleResponse)obj;
                mMkCartShopList = cartResponse.getData().getShop_cart_list();
                onCartInfoFetched();
            }

            @Override
            public void onFail(MKBaseObject obj) {
                onCartInfoFetchFail();
            }

            @Override
            public void onError() {
                onCartInfoFetchFail();
            }
        });
    }

    /**
     * The tree is rebuilt before notifying the adapter so positions match the new visible index.
     * The empty or list view is chosen from the resulting item count, and the outline and features
     * are recomputed even for an empty cart.
     */
    private void onCartInfoFetched() {
        hideLoading();
        decorate();
        mShopCartAdapter.notifyDataSetChanged();
        if (mShopCartAdapter.getItemCount() > 0) {
            showCartList(true);
        } else {
            showCartList(false);
        }
        getCartOutline();
        refreshCartFeature();
    }

    /**
     * mCartNode and both flat indexes are replaced together, so anything holding nodes from a
     * previous tree keeps those old instances.
     */
    private void decorate() {
        mCartShopWrapList.clear();
        for (MKShopCart shopCart : mMkCartShopList) {
            mCartShopWrapList.add(new CartShopWrap(shopCart));
        }
        mCartWrap.setmCartShopWraps(mCartShopWrapList);
        mCartNode                   = TreeBuilder.buildMultipleCartNode(mCartWrap);
        mShopCartItemFlatIndex        = mCartNode.getFlatIndex();
        // Leaving the root out means index 0 is the first store row, not the MCartNode.
        mShopCartItemFlatIndex.ignoreRoot(true);
        // 这里获得的是扁平化数据
        mShopCartItemVisibleFlatIndex = mShopCartItemFlatIndex.getVisibleIndex();
    }

    /**
     * A failed fetch shows the empty cart view, which also resets the checkout count and posts a
     * zero cart count.
     */
    private void onCartInfoFetchFail() {
        hideLoading();
        showCartList(false);
    }

    private void initListener () {
        // The title's right button flips between normal and edit mode; setShopCartMode updates its
        // text accordingly.
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {

                if (mShopCartMode == SHOP_CART_MODE_NORMAL) {
                    setShopCartMode(SHOP_CART_MODE_EDIT);
                } else {
                    setShopCartMode(SHOP_CART_MODE_NORMAL);
                }
            }
        });

        all_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllButtonClicked();
            }
        });

        // Groups selected items per store, skipping stores with nothing selected, and passes one
        // list per store to settlement. The cast assumes each store's selected list is an
        // ArrayList. mCart only reflects the last getCartOutline, so the selection sent is the one
        // at that point.
        goPay.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ArrayList<ArrayList<MKCartItem>> selectItems = new ArrayList<>();
                for (Store store : mCart.getmStoreList()) {
                    if (store.getmSelectedCartItem().size() > 0) {
                        selectItems.add(((ArrayList)store.getmSelectedCartItem()));
                    }

                }

                // With no selected item in any store, a toast is shown and settlement is not
                // opened.
                if (selectItems.size() == 0) {
                    UIUtil.toast(getActivity(), "您还没有选择商品哦");
                } else {
                    SettlementActivity.start(getActivity(), selectItems, 0L, 1);
                }
            }
        });

        // Only NormalCartItemNode rows marked for editing count, and the scan stops at the first
        // one. A store, block or sale set header marked on its own does not open the dialog unless
        // one of those item nodes is marked too.
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0 ; i < mShopCartItemFlatIndex.size(); i++) {
                    ShopCartBaseNode node = (ShopCartBaseNode)mShopCartItemFlatIndex.get(i);
                    // 存在被选中的商品时弹出删除确认框
                    if (node instanceof NormalCartItemNode && node.isSelectedToEdit()) {
                        deleteDialog.show();
                        return;
                    }
                }
                UIUtil.toast(getActivity(), "您还没有选择需要删除的商品哦");
            }
        });
    }

    /**
     * Rebuilds mCart from the full flat index. Each CartShopNode starts a new Store, and the item
     * nodes that follow are added to it, so a store row must come before any item row in flat
     * order. Huangou block prices are reset when their header is reached and summed from the
     * selected children and the target that follow it.
     */
    private void getCartOutline() {
        ArrayList<Store> mStoreList = new ArrayList<>();
        Store store = null;
        for (int i = 0; i < mShopCartItemFlatIndex.size();) {
            ShopCartBaseNode node = (ShopCartBaseNode)mShopCartItemFlatIndex.get(i);
             // 选出所有被标记选择的Item并统计
            if (node instanceof CartShopNode) {
                CartShopNode cartShopNode = (CartShopNode)node;
                store = new Store(cartShopNode.getSource());
                mStoreList.add(store);
                i++;
            } else if (node instanceof SaleSetBlockNode) {
                SaleSetBlockNode saleSetBlockNode = (SaleSetBlockNode)node;
                MKCartItem mkCartItem = saleSetBlockNode.getSource().getmSaleSetPackageItem().getMkCartItem();
                store.addCartItem(mkCartItem, node.isSelected());
                i += node.getFlatSize();
            } else if (node instanceof HuangouBlockNode) {
                HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node;
                // Resetting here means the block price is rebuilt from scratch on every call
                // instead of growing with each recompute.
                huangouBlockNode.setBlockPrice(0);
                i++;
            } else if (node instanceof NormalCartItemNode) {
                NormalCartItemNode normalCartItemNode = (NormalCartItemNode)node;
                CartItemWrap cartItemWrap = normalCartItemNode.getSource();
                MKCartItem mkCartItem = cartItemWrap.getMkCartItem();
                store.addCartItem(mkCartItem, node.isSelected());
                int numberOfItems = mkCartItem.getNumber();
                // Price is per unit times quantity. For example, a wireless price of "1000" with 2
                // units gives 2000.
                long itemPrice = NumberUtil.strToLong(mkCartItem.getWireless_price())*numberOfItems;
                long servicePrice = 0;
                // Service prices are summed per unit and later multiplied by the quantity. For
                // example, services of 100 and 50 with 2 units add 300, so a selected item priced
                // 1000 adds 2300 to its block.
                for (ItemService itemService : mkCartItem.getService_list()) {
                    servicePrice += itemService.getService_price();
                }

                if (node.getParentNode() instanceof HuangouBlockNode) {
                    HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node.getParentNode();
                    if (node.isSelected()) {
                        huangouBlockNode.setBlockPrice(huangouBlockNode.getBlockPrice()+itemPrice+servicePrice*numberOfItems);
                    }

                }
                // Skipping the flat size steps over the item's own child rows, such as its
                // services, which are already priced above.
                i += node.getFlatSize();
            } else if (node instanceof HuangouTragetItemNode) {
                HuangouTragetItemNode huangouTragetItemNode = (HuangouTragetItemNode)node;
                HuangouTargetWrap huangouTargetWrap = huangouTragetItemNode.getSource();
                MKCartItem mkCartItem = huangouTargetWrap.getMkCartItem();
                // A fresh ActivityInfo is attached on each pass, so repeated calls do not pile up
                // duplicate entries in its item list.
                MKCartItem.ActivityInfo activityInfo = new MKCartItem.ActivityInfo();
                mkCartItem.setActivity_info(activityInfo);
                activityInfo.setActivity_uid(huangouTargetWrap.getMkItemDiscountInfo().getMarket_activity().getActivity_uid());
                HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node.getParentNode();
                List<MKCartItem> activityItemList = activityInfo.getItem_list();
                // Every child of the block is cast to NormalCartItemNode here, and only the
                // selected ones join the activity's item list.
                for (int index = 0; index < huangouBlockNode.getChildNodeSize(); index ++) {
                    NormalCartItemNode normalCartItemNode = (NormalCartItemNode) huangouBlockNode.getChildNode(index);
                    if (normalCartItemNode.isSelected()) {
                        activityItemList.add(normalCartItemNode.getSource().getMkCartItem());
                    }
                }

                int numberOfItems = mkCartItem.getNumber();
                long itemPrice = NumberUtil.strToLong(mkCartItem.getWireless_price())*numberOfItems;
                long servicePrice = 0;
                for (ItemService itemService : mkCartItem.getService_list()) {
                    servicePrice += itemService.getService_price();
                }

                store.addCartItem(mkCartItem, true);
                // The target's price, including services times quantity, is added after the
                // selected children, which come before it in flat order.
                huangouBlockNode.setBlockPrice(huangouBlockNode.getBlockPrice() + itemPrice + servicePrice * numberOfItems);
                i += node.getFlatSize();
            } else {
                i++;
            }
        }

        // A new Cart replaces the old one; refreshCartFeature and the checkout button read their
        // totals and selections from it.
        mCart = new Cart();
        mCart.setmStoreList(mStoreList);
    }

    /***
     * 全选或取消全选所有的商品
     */
    private void onSelectAllButtonClicked() {
        // 空列表不能触发选中所有事件
        if (mCartNode == null) {
            return;
        }

        // In normal mode the toggle changes what is bought, so totals are recomputed. In edit mode
        // only the deletion marks change, and getCartOutline ignores those, so nothing is
        // recomputed.
        if (mShopCartMode == SHOP_CART_MODE_NORMAL) {
            // The root's own flag decides the direction: a fully selected cart is cleared,
            // anything else is selected.
            if (mCartNode.isSelected()) {
                deselectAllItems();
            } else {
                selectAllItems();
            }

            getCartOutline();
            refreshCartFeature();
        }
        else {
            if (mCartNode.isSelectedToEdit()) {
                deselectAllToEdit();
            } else {
                selectAllToEdit();
            }
        }
    }


    /**
     * The dialog is built once and reused. Its first button only dismisses it. The second starts
     * the removal, and removeCartItem dismisses the dialog on success, failure or error.
     */
    private void initDialog() {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            ((TextView)view.findViewById(R.id.pay_type_label)).setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) deleteDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteDialog.findViewById(R.id.method_two);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCartItem();
                }
            });
        }
    }

    /**
     * These helpers share one shape: with no tree they only reset the select-all icon; otherwise
     * they change the root's flag, refresh the icon and redraw the rows.
     */
    private void selectAllItems() {
        if (mCartNode == null) {
            refreshSelectAllButtonState();
        } else {
            mCartNode.setSelected(true);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void deselectAllItems() {
        if (mCartNode == null) {
            refreshSelectAllButtonState();
        } else {
            mCartNode.setSelected(false);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used on a mode switch so marks from one mode do not carry into the other.
     */
    private void clearSelectedState() {
        if (mCartNode == null) {
            refreshSelectAllButtonState();
        } else {
            mCartNode.clearSelectedState();
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void selectAllToEdit() {
        if (mCartNode == null) {
            refreshSelectAllButtonState();
        } else {
            mCartNode.setSelectedToEdit(true);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void deselectAllToEdit() {
        if (mCartNode == null) {
            refreshSelectAllButtonState();
        } else {
            mCartNode.setSelectedToEdit(false);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The title text, the visible bottom-bar controls and the redraw all follow the new mode. The
     * delete and checkout buttons are swapped with INVISIBLE, so the bar keeps its layout, while
     * the money block is removed with GONE in edit mode.
     */
    private void setShopCartMode(int shopCartMode) {
        mShopCartMode = shopCartMode;
        switch (mShopCartMode) {
            case SHOP_CART_MODE_NORMAL :
                titleBar.setRightText("编辑");
                mShopCartAdapter.notifyDataSetChanged();
                moneyInfoView.setVisibility(View.VISIBLE);
                goPay.setVisibility(View.VISIBLE);
                mDeleteButton.setVisibility(View.INVISIBLE);
                break;
            case SHOP_CART_MODE_EDIT :
                titleBar.setRightText("完成");
                mShopCartAdapter.notifyDataSetChanged();
                moneyInfoView.setVisibility(View.GONE);
                mDeleteButton.setVisibility(View.VISIBLE);
                goPay.setVisibility(View.INVISIBLE);
                break;
            default :
                throw new RuntimeException("bug!unchecked shop cart mode !!!");
        }
        // Clearing runs after the mode is set, so refreshSelectAllButtonState reads the flag that
        // belongs to the new mode.
        clearSelectedState();
        getCartOutline();
        refreshCartFeature();
    }

    /**
     * The icon shows the root's normal selection or its edit mark, depending on the mode; with no
     * tree it shows unchecked.
     */
    private void refreshSelectAllButtonState() {
        if (mCartNode == null) {
            setSelected(allSelect, false);
        } else {
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    setSelected(allSelect, mCartNode.isSelected());
                    break;
                case SHOP_CART_MODE_EDIT :
                    setSelected(allSelect, mCartNode.isSelectedToEdit());
                    break;
                default :
                    throw new RuntimeException("...");
            }
        }
    }

    /**
     * Every step reads the mCart built by the last getCartOutline. Both the posted event and
     * DataUtil receive the cart's total item count, not the selected count.
     */
    private void refreshCartFeature() {
        refreshSelectAllButtonState();
        refreshTotalPrice();
        setCartSelectedNumber(mCart.getmSelectItemNum());
        checkHigoLimit();
        EventBus.getDefault().post(new ShopCartNotifyEvent(
                getString(R.string.tag_cart),
                mCart.getmTotalNum()
        ));
        DataUtil.setCartNum(getContext(), mCart.getmTotalNum());
    }

    /**
     * Tax is only added when the cart has tax, the biz info carries a Higo mark and a non-negative
     * tax-free amount. A store's tax counts only when it is above that amount.
     */
    private void refreshTotalPrice() {
        BizInfo bizInfo = MKStorage.getBizInfo();
        long totalPrice = mCart.getmTotalPrice();
        long totalServicePrice = mCart.getmTotalServicePrice();
        long finalTaxFee = 0;
        if (mCart.getmTotalTaxFee() != 0 &&
                bizInfo != null &&
                bizInfo.peekIsHigoMark() &&
                bizInfo.getHigo_info() != null &&
                bizInfo.getHigo_info().getTax_free_amount() >= 0) {
            long free_tax_amount = bizInfo.getHigo_info().getTax_free_amount();
            // For example, with a free amount of 5000, a store with 6000 tax adds 6000 and a store
            // with 3000 adds nothing, so finalTaxFee is 6000. If no store goes over, the label
            // says tax is waived instead.
            for (Store store : mCart.getmStoreList()) {
                if (store.getmTotalTaxFee() > free_tax_amount) {
                    finalTaxFee += store.getmTotalTaxFee();
                }
            }
            if (finalTaxFee > 0) {
                mTotalTaxFeeView.setVisibility(View.VISIBLE);
                mTotalTaxFeeView.setText("(已含关税:" + NumberUtil.getFormatPrice(finalTaxFee) + "元)");
            } else {
                mTotalTaxFeeView.setVisibility(View.VISIBLE);
                mTotalTaxFeeView.setText("(关税已免)");
            }
        } else {
            mTotalTaxFeeView.setVisibility(View.GONE);
        }

        // The shown total is goods plus services plus the tax counted above; with the tax label
        // hidden, finalTaxFee stays 0.
        sumMoneyText.setText("合计：￥" + NumberUtil.getFormatPrice(totalPrice + totalServicePrice + finalTaxFee));
    }

    /**
     * Tax is price times rate times quantity, truncated to a long. For example, a price of 10000
     * at rate 0.1 with 2 units gives 2000. It is 0 when there is no Higo extra info.
     */
    private long analizeTaxFee(long price, HigoExtraInfo higoExtraInfo, int number) {
        if (higoExtraInfo == null) {
            return 0;
        }
        return (long)(price * higoExtraInfo.getTax_rate() * number);
    }

    private void removeCartItem() {

        // 找出确实被选中的商品id列表
        List<String> deleteItemUidList = new ArrayList<String>();
        // A marked sale set contributes only its package item's uid and skips its subtree, so its
        // children are not sent separately. An unmarked sale set steps forward by one, so its
        // children are still checked one by one.
        for (int i = 0; i < mShopCartItemFlatIndex.size();) {
            ShopCartBaseNode node = (ShopCartBaseNode)mShopCartItemFlatIndex.get(i);
            if (node instanceof SaleSetBlockNode) {
                if (node.isSelectedToEdit()) {
                    SaleSetBlockNode saleSetBlockNode = (SaleSetBlockNode)node;
                    String item_uid = saleSetBlockNode.getSource().getmSaleSetPackageItem().getMkCartItem().getCart_item_uid();
                    deleteItemUidList.add(item_uid);
                    i += node.getFlatSize();
                } else {
                    i++;
                }
            } else if (node instanceof NormalCartItemNode) {
                if (node.isSelectedToEdit()) {
                    NormalCartItemNode normalCartItemNode = (NormalCartItemNode)node;
                    CartItemWrap cartItemWrap = normalCartItemNode.getSource();
                    MKCartItem item = cartItemWrap.getMkCartItem();
                    String item_uid = item.getCart_item_uid();
                    deleteItemUidList.add(item_uid);
                    i += node.getFlatSize();
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }

        // The local tree is only changed after the server confirms. Failure or error leave the
        // rows and their marks as they were and just close the dialog.
        MKCartCenter.removeCart(deleteItemUidList.toArray(new String[deleteItemUidList.size()]),
                new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject obj) {
                        for (int i = 0 ; i < mShopCartItemFlatIndex.size();i++) {
                            ShopCartBaseNode node = (ShopCartBaseNode)mShopCartItemFlatIndex.get(i);
                            // Only nodes with a selectable state are removed. Because the index is
                            // read again after each removal, the next node moves into the same
                            // slot.
                            if (node.hasSelectableState() && node.isSelectedToEdit()) {
                                node.removeFromParent();
                                // 树结构，移除以后原本处于该节点后面的节点往前递补，
                                i--;
                            }
                        }

                        // The redraw and outline rebuild run before deciding the empty state,
                        // which is based on the full flat index being empty.
                        mShopCartAdapter.notifyDataSetChanged();
                        getCartOutline();
                        refreshSelectAllButtonState();
                        if (mShopCartItemFlatIndex.size() == 0) {
                            showCartList(false);
                            titleBar.hideRight();
                        } else {
                            showCartList(true);
                        }
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void onFail(MKBaseObject obj) {
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * While a request is in flight the node is flagged, so a second tap on the same row does
     * nothing and the holder shows its buttons disabled. The local quantity only grows after the
     * server accepts the new number; failure and error just clear the flag and redraw.
     */
    private void plusItem(final ShopCartBaseNode node) {
        if (!node.isInCountChanging()) {
            node.setInCountChanging(true);
            final MKCartItem item;
            // Normal items and sale set headers are the only rows with a quantity; a sale set is
            // changed through its package item.
            if (node instanceof NormalCartItemNode) {
                item = ((NormalCartItemNode) node).getSource().getMkCartItem();
            } else if (node instanceof SaleSetBlockNode) {
                item = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem();
            } else {
                throw new RuntimeException("unexpected node type !!");
            }
            MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() + 1, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject obj) {
                    node.setInCountChanging(false);
                    item.setNumber(item.getNumber() + 1);
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }

                @Override
                public void onFail(MKBaseObject obj) {
                    node.setInCountChanging(false);
                    mShopCartAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    node.setInCountChanging(false);
                    mShopCartAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Mirrors plusItem, but redraws right away so the disabled buttons show during the request. A
     * quantity of 1 is never sent lower: the flag is cleared without a request.
     */
    private void minusItem(final ShopCartBaseNode node) {
        if (!node.isInCountChanging()) {
            node.setInCountChanging(true);
            final MKCartItem item;
            if (node instanceof NormalCartItemNode) {
                item = ((NormalCartItemNode) node).getSource().getMkCartItem();
            } else if (node instanceof SaleSetBlockNode) {
                item = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem();
            } else {
                throw new RuntimeException("unexpected node type !!");
            }
            mShopCartAdapter.notifyDataSetChanged();
            if (item.getNumber() > 1) {
                MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() - 1, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject obj) {
                        node.setInCountChanging(false);
                        // The local quantity is lowered only after the server accepts it.
                        item.setNumber(item.getNumber() - 1);
                        // 数量变化后换购条件可能不再满足，移除已选的换购商品
                        if (node.getParentNode() != null
                                && node.getParentNode() instanceof HuangouBlockNode) {
                            ((HuangouBlockNode) node.getParentNode()).removeTargetHuangouItem();
                        }
                        mShopCartAdapter.notifyDataSetChanged();
                        getCartOutline();
                        refreshCartFeature();
                    }

                    @Override
                    public void onFail(MKBaseObject obj) {
                        node.setInCountChanging(false);
                        mShopCartAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        node.setInCountChanging(false);
                        mShopCartAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                node.setInCountChanging(false);
            }
        }
    }


    /**
     * Row for one cart item, either on its own or inside a huangou, manjian or sale set block. The
     * listeners are made once per holder and read getData() when clicked, so they act on whichever
     * node the holder is bound to at that moment.
     */
    private class NormalItemViewHolder extends ShopCartBaseViewHolder <NormalCartItemNode> {
        public static final int LAYOUT = R.layout.item_cart_normal_item;

        public TextView       mItemNameTextView;
        public TextView       mCurrentPriceTextView;
        public TextView       mTaxRateTextView;
        public ImageView      mItemImageView;
        public IconFontTextView         mSelectButton;
        public LinearLayout   mSelectLayout;
        public ImageButton    mButtonMinus;
        public ImageButton    mButtonPlus;
        public TextView       mItemCountTextView;
        private View mNumberPicker;
        public TextView mSkuDescTextView;

        private View.OnClickListener mItemClickListener;
        private View.OnClickListener mCheckButtonClickListener;
        private View.OnClickListener mPlusButtonClickListener;
        private View.OnClickListener mMinusButtonClickListener;

        public NormalItemViewHolder (View itemView) {
            super(itemView);
            initListener();
        }

        private void initListener() {
            mItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the item detail page through Nav, built from the host string resource
                    // and the bound item's uid.
                    Nav.from(v.getContext()).toUri("http://" + v.getResources().getString(R.string.host) + "/detail.html?item_uid=" + getData().getSource().getMkCartItem().getItem_uid());
                }
            };

            mCheckButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag of the current mode, then redraws and recomputes, since a
                    // normal-mode change alters totals and block prices.
                    NormalCartItemNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL :
                            node.setSelected(!node.isSelected());
                            break;
                        case SHOP_CART_MODE_EDIT :
                            node.setSelectedToEdit(!node.isSelectedToEdit());
                            break;
                        default :
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            };

            mPlusButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plusItem(getData());
                }
            };

            mMinusButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusItem(getData());
                }
            };
        }

        @Override
        public void bindView (View itemView) {
            mItemNameTextView      = (TextView)       itemView.findViewById(R.id.shop_cart_name);
            mCurrentPriceTextView  = (TextView)       itemView.findViewById(R.id.shop_cart_current_price);
            mTaxRateTextView       = (TextView)       itemView.findViewById(R.id.tax_rate);
            mItemImageView         = (ImageView)      itemView.findViewById(R.id.shop_cart_image);
            mSelectButton          = (IconFontTextView)        itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout          = (LinearLayout)   itemView.findViewById(R.id.shop_cart_select_lay);
            mButtonMinus           = (ImageButton)    itemView.findViewById(R.id.minus);
            mButtonPlus            = (ImageButton)    itemView.findViewById(R.id.plus);
            mItemCountTextView     = (TextView)       itemView.findViewById(R.id.numberText);
            mNumberPicker          = itemView.findViewById(R.id.number_picker);
            mSkuDescTextView       =  (TextView)      itemView.findViewById(R.id.cart_item_sku_desc);
        }

        @Override
        public void onBindData (NormalCartItemNode dataNode) {
            MKCartItem item = dataNode.getSource().getMkCartItem();
            // Items inside a sale set are chosen and counted through the set's header, so their
            // own check box and quantity picker are hidden.
            if (dataNode.getParentNode() instanceof SaleSetBlockNode) {
                mSelectLayout.setVisibility(View.INVISIBLE);
                mNumberPicker.setVisibility(View.GONE);
            } else {
                mSelectLayout.setVisibility(View.VISIBLE);
                mNumberPicker.setVisibility(View.VISIBLE);
                NormalCartItemNode node = getData();
                switch (mShopCartMode) {
                    case SHOP_CART_MODE_NORMAL :
                        if (node.isSelected()) {
                            setSelected(mSelectButton, true);
                        } else {
                            setSelected(mSelectButton, false);
                        }
                        break;
                    case SHOP_CART_MODE_EDIT :
                        if (node.isSelectedToEdit()) {
                            setSelected(mSelectButton, true);
                        } else {
                            setSelected(mSelectButton, false);
                        }
                        break;
                    default :
                        throw new RuntimeException("unChecked shop cart mode !!!");
                }
            }

            ShopCartBaseNode parentNode = (ShopCartBaseNode) dataNode.getParentNode();
            List<MKItemDiscountInfo> parentManjianInfos = null ;
            // Only a huangou block parent supplies manjian infos to compare against; a sale set
            // parent adds none.
            if (parentNode != null) {
                if (parentNode instanceof HuangouBlockNode) {
                    HuangouBlockNode huangouBlockNode = (HuangouBlockNode)parentNode;
                    HuangouBlock huangouBlock = huangouBlockNode.getSource();
                    parentManjianInfos = huangouBlock.getmManjianDiscountInfoList();
                } else if (parentNode instanceof SaleSetBlockNode) {

                }
            }
            SpannableStringBuilder nameStringBuilder = new SpannableStringBuilder();
            // With manjian infos on the parent, the label is shown when at least one of the item's
            // infos is found in the parent's list (indexOf compares by equals). Without parent
            // infos, any manjian info on the item shows the label.
            if (parentManjianInfos != null && parentManjianInfos.size() > 0) {
                boolean hasDifferentManjianInfo = false;
                for (MKItemDiscountInfo manjianInfo : ((CartItemWrap) dataNode.getSource()).getmManjianInfoList()) {
                    if (parentManjianInfos.indexOf(manjianInfo) >= 0) {
                        hasDifferentManjianInfo = true;
                        break;
                    }
                }
                if (hasDifferentManjianInfo) {
                    nameStringBuilder.append(mImageSpanStringBuilder.build(R.drawable.label_manjian, "满减送:", mItemNameTextView)).append(" ");
                }
            } else if (((CartItemWrap) dataNode.getSource()).getmManjianInfoList().size() > 0) {
                nameStringBuilder.append(mImageSpanStringBuilder.build(R.drawable.label_manjian, "满减送:", mItemNameTextView)).append(" ");
            }

            nameStringBuilder.append(item.getItem_name());
            mItemNameTextView.setText(nameStringBuilder);
            mCurrentPriceTextView.setText("￥" + NumberUtil.getFormatPrice(item.getWireless_price()));
            mSkuDescTextView.setText(item.getSku_snapshot());
            mItemCountTextView.setText(String.valueOf(item.getNumber()));
            boolean isHigo;
            HigoExtraInfo higoExtraInfo;
            // Children of a sale set take their Higo flag and tax rate from the set's package
            // item; other items use their own.
            if (((NormalCartItemNode)getData()).getParentNode() != null
                    && ((NormalCartItemNode)getData()).getParentNode() instanceof SaleSetBlockNode) {
                MKCartItem huangouSetItem = ((SaleSetBlockNode)((NormalCartItemNode)getData()).getParentNode()).getSource().getmSaleSetPackageItem().getMkCartItem();
                if (huangouSetItem.peekIsHigo() && huangouSetItem.getHigo_extra_info() != null) {
                    isHigo = true;
                } else {
                    isHigo = false;
                }
                higoExtraInfo = huangouSetItem.getHigo_extra_info();
            } else {
                higoExtraInfo = item.getHigo_extra_info();
                if (item.peekIsHigo() && higoExtraInfo != null) {
                    isHigo = true;
                } else {
                    isHigo = false;
                }
            }

            // The rate line is only shown when the item is marked Higo and has extra info, so
            // higoExtraInfo is never null inside this branch.
            if (isHigo) {
                mTaxRateTextView.setVisibility(View.VISIBLE);
                mTaxRateTextView.setText("税率:" + NumberUtil.toPercentage(higoExtraInfo.getTax_rate()));
            } else {
                mTaxRateTextView.setVisibility(View.GONE);
            }

            // The placeholder is set first so a recycled row does not show the previous item's
            // picture; items without an icon URL keep it.
            mItemImageView.setImageResource(R.drawable.loading_default_img);
            if (! TextUtils.isEmpty(item.getIcon_url())) {
                MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, mItemImageView);
            }

            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    if (dataNode.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT :
                    if (dataNode.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default :
                    throw new RuntimeException("unchecked shop cart mode");
            }

            // Both buttons stay disabled while a quantity request is running. Minus is also
            // disabled at a quantity of 1 or less, matching minusItem, which sends nothing at 1.
            if (dataNode.isInCountChanging()) {
                mButtonMinus.setEnabled(false);
                mButtonPlus.setEnabled(false);
            } else {
                if (item.getNumber() <= 1) {
                    mButtonMinus.setEnabled(false);
                } else {
                    mButtonMinus.setEnabled(true);
                }
                mButtonPlus.setEnabled(true);
            }
            // Listeners are reattached on every bind, so each click reaches the node bound most
            // recently.
            setListener();
        }

        private void setListener() {
            itemView.getContext();
            itemView.setOnClickListener(mItemClickListener);
            mSelectLayout.setOnClickListener(mCheckButtonClickListener);
            mButtonPlus.setOnClickListener(mPlusButtonClickListener);
            mButtonMinus.setOnClickListener(mMinusButtonClickListener);
        }

        @Override
        protected boolean showDivider () {
            // Items directly under the tree or under a store show a divider; items inside any
            // block do not.
            if (getData().getParentNode() == null) {
                return true;
            }
            if (getData().getParentNode() instanceof HuangouBlockNode) {
                return false;
            }
            if (getData().getParentNode() instanceof SaleSetBlockNode) {
                return false;
            }
            if (getData().getParentNode() instanceof ManjianBlockNode) {
                return false;
            }
            return true;
        }
    }

    /**
     * Header row of a huangou block. It shows the block's manjian and huangou offers, toggles
     * selection for the whole block, and opens the barter list for picking the target item.
     */
    private class HuangouHeaderViewHolder extends  ShopCartBaseViewHolder<HuangouBlockNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_header;

        public TextView mHuangouTitle;
        public TextView mManjianTitle;
        public TextView mHuangouButton;
        public IconFontTextView mSelectButton;
        public LinearLayout mSelectLayout;

        public HuangouHeaderViewHolder(View view) {
            super(view);
        }


        @Override
        public void onBindData(HuangouBlockNode dataNode) {
            HuangouBlockNode node = getData();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT :
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default :
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }
            // The manjian line is removed from the layout when the block has no manjian info.
            List<MKItemDiscountInfo> manjianInfoList = ((HuangouBlock)node.getSource()).getmManjianDiscountInfoList();
            if (manjianInfoList == null || manjianInfoList.size() == 0) {
                mManjianTitle.setVisibility(View.GONE);
            } else {
                mManjianTitle.setVisibility(View.VISIBLE);
                mManjianTitle.setText(getManjianSpanString(mManjianTitle, manjianInfoList));
            }
            //  满额换购活动
            SpannableStringBuilder huangouTitleSpanString = new SpannableStringBuilder();
            huangouTitleSpanString.append(mImageSpanStringBuilder.build(R.drawable.label_barter, "换购:", mHuangouTitle)).append(" ")
                    .append(getHuangouString(((HuangouBlock)node.getSource()).getmHuangouDiscountInfoList()));
            mHuangouTitle.setText(huangouTitleSpanString);
        }

        @Override
        public void bindView(View view) {
            mSelectButton = (IconFontTextView) view.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) view.findViewById(R.id.shop_cart_select_lay);
            mHuangouButton  = (TextView)view.findViewById(R.id.button_huangou);
            mHuangouTitle   = (TextView)view.findViewById(R.id.huangou_title);
            mManjianTitle   = (TextView)view.findViewById(R.id.manjian_title);
            // Listeners are attached here because bindView runs inside the base constructor, once
            // the views are found.
            initListener();
        }

        /**
         * Reads the "consume" and "extra" properties of one activity and formats each as a price
         * for the offer sentence. A property that is missing stays null in the text.
         */
        private String getHuangouString(MKItemMarketActivity marketActivity) {
            MKProperty[] mkProperties = marketActivity.getProperty_list();

            String consume = null;
            String extra = null;
            for (MKProperty property : mkProperties) {
                if (property.getName().equals("consume")) {
                    consume = property.getValue();
                } else if (property.getName().equals("extra")) {
                    extra = property.getValue();
                }
            }

            if (consume != null) {
                consume = NumberUtil.getFormatPrice(consume);
            }

            if (extra != null) {
                extra = NumberUtil.getFormatPrice(extra);
            }

            String result = "活动商品购满" + consume + "元,您只需要再加价" + extra + "元,即可换购商品";

            return  result;
        }

        /**
         * One discount gives the full sentence with both amounts. With several, only the distinct
         * consume thresholds are listed in ascending order. For example, thresholds 20000, 10000
         * and 10000 become 10000 followed by "or" 20000. An empty list also takes this branch and
         * yields just the closing phrase.
         */
        private SpannableString getHuangouString(List<MKItemDiscountInfo> discountInfos) {
            SpannableString result;
            if (discountInfos.size() == 1) {
                result = new SpannableString(getHuangouString(discountInfos.get(0).getMarket_activity()));
            } else {
                HashSet<Long> consumeSet = new HashSet<Long>();
                for (MKItemDiscountInfo info : discountInfos) {
                    MKProperty[] mkProperties = info.getMarket_activity().getProperty_list();
                    for (MKProperty property : mkProperties) {
                        if (property.getName().equals("consume")) {
                            // A consume value that does not parse moves on to the next property,
                            // looking for another "consume"; the first one that parses ends the
                            // search for that activity.
                            try {
                                long consume = Long.parseLong(property.getValue());
                                consumeSet.add(consume);
                            } catch (Exception e) {
                                continue;
                            }
                            break;
                        }
                    }
                }
                String text = "";
                Long[] consumeArray = new Long[consumeSet.size()];
                consumeArray = consumeSet.toArray(consumeArray);
                Arrays.sort(consumeArray);
                for (int i = 0; i < consumeArray.length; i ++) {
                    if (i ==0) {
                        text += "活动商品购满" + NumberUtil.getFormatPrice(consumeArray[i].longValue()) + "元,";
                    } else {
                        text += "或" + NumberUtil.getFormatPrice(consumeArray[i].longValue()) + "元,";
                    }
                }

                text += "即可换购商品";

                result = new SpannableString(text);
            }
            return  result;
        }

        /**
         * The select toggle affects the whole block, so totals and block prices are recomputed
         * afterwards.
         */
        private void initListener() {
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HuangouBlockNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL :
                            node.setSelected(!node.isSelected());
                            break;
                        case SHOP_CART_MODE_EDIT :
                            node.setSelectedToEdit(!node.isSelectedToEdit());
                            break;
                        default :
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            });

            mHuangouButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HuangouBlockNode node = getData();
                    HuangouBlock huangouBlock = node.getSource();
                    List<MKItemDiscountInfo> discountInfoList = huangouBlock.getmHuangouDiscountInfoList();
                    // Only the block's selected children are converted to orders for the barter
                    // list; with none selected, a toast is shown instead.
                    ArrayList<MKCartOrder> chosenList = new ArrayList<>();
                    new MKOrder();
                    for (int i = 0; i < node.getChildNodeSize(); i++) {
                        NormalCartItemNode normalCartItemNode = (NormalCartItemNode)node.getChildNode(i);
                        if (normalCartItemNode.isSelected()) {
                            CartItemWrap cartItemWrap = normalCartItemNode.getSource();
                            MKCartItem mkCartItem = cartItemWrap.getMkCartItem();
                            chosenList.add(MKModelTransfer.cartItem_2_mkCartOrder(mkCartItem));
                        }
                    }

                    if (chosenList.size() == 0) {
                        UIUtil.toast(getActivity(), "您未选择换购活动下的任何商品");
                    } else {
                        // 弹出换购选择页
                        ArrayList<String> huangouActivityUidList = new ArrayList<String>();
                        for (MKItemDiscountInfo itemDiscountInfo : discountInfoList) {
                            String activityUid = new String(itemDiscountInfo.getMarket_activity().getActivity_uid());
                            huangouActivityUidList.add(activityUid);
                        }

                        // The current target's sku is passed along so the barter list can mark the
                        // item already chosen; it is null when no target has been picked.
                        HuangouTragetItemNode targetNode = node.getTargetHuangouItemNode();
                        String targetSkuUid = targetNode == null ? null :  targetNode.getSource().getMkCartItem().getSku_uid();

                        // The block node goes along as the hook and comes back in
                        // CartAddBarterItemEvent to receive the chosen item.
                        showBarterList(chosenList, huangouActivityUidList, targetSkuUid, node);
                    }
                }
            });
        }

        @Override
        protected boolean showDivider () {
            return true;
        }
    }

    /**
     * Row for the item chosen as a block's barter target. It has no selection or quantity
     * controls, and getCartOutline always counts it as selected.
     */
    private class HuangouTargetViewHolder extends ShopCartBaseViewHolder<HuangouTragetItemNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_target;

        public TextView mTitleView;
        public TextView mSkuView;
        public TextView mPriceView;
        public ImageView imageView;
        public TextView mTaxRate;

        public HuangouTargetViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindData(HuangouTragetItemNode dataNode) {
            String img = dataNode.getSource().getMkCartItem().getIcon_url();
            // Only a null URL gets the placeholder; every other value, including an empty one,
            // goes to the image loader.
            if (img == null) {
                imageView.setImageResource(R.drawable.loading_default_img);
            } else {
                MKImage.getInstance().getImage(img, MKImage.ImageSize.SIZE_250, imageView);
            }
            MKCartItem item = getData().getSource().getMkCartItem();
            MKItemDiscountInfo discountInfo = getData().getSource().getMkItemDiscountInfo();
            SpannableStringBuilder nameSpanableBuilder = new SpannableStringBuilder();
            nameSpanableBuilder.append(mImageSpanStringBuilder.build(R.drawable.label_barter, "换购:", mTitleView)).append(" ").append(item.getItem_name()) ;
            mTitleView.setText(nameSpanableBuilder);;
            mSkuView.setText(item.getSku_snapshot());
            // The price shown is the discount info's amount, not the item's own wireless price.
            mPriceView.setText("￥" + NumberUtil.getFormatPrice(discountInfo.getDiscount_amount()));
        }

        @Override
        public void bindView(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mSkuView = (TextView) view.findViewById(R.id.sku);
            mPriceView = (TextView) view.findViewById(R.id.price);
            mTaxRate = (TextView) view.findViewById(R.id.tax_rate);
        }

    }

    /**
     * Footer of a huangou block showing the price getCartOutline summed for it, plus a cancel
     * button that appears only when a target item has been chosen.
     */
    private class HuangouFooterViewHolder extends ShopCartBaseViewHolder<HuangouFooterNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_footer;

        TextView mPriceTextView;
        View mCancelButton;

        public HuangouFooterViewHolder (View view) {
            super(view);
        }

        @Override
        public void onBindData(HuangouFooterNode dataNode) {
            // Binding happens on the layout pass after notifyDataSetChanged. The handlers that
            // trigger it also run getCartOutline before returning, so the price shown is the
            // recomputed one.
            mPriceTextView.setText(NumberUtil.getFormatPrice(((HuangouBlockNode) getData().getParentNode()).getBlockPrice()));
            if (((HuangouBlockNode)dataNode.getParentNode()).getTargetHuangouItemNode() != null) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindView(View view) {
            mCancelButton = view.findViewById(R.id.cancel);
            mPriceTextView   = (TextView) view.findViewById(R.id.price);
            initListener();
        }

        private void initListener() {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the chosen target, then recomputes so the target leaves both the block
                    // price and mCart.
                    getData().removeHuangouTargetItem();

                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            });
        }

    }

    /**
     * Header of a sale set. Its selection and quantity apply to the whole set through the set's
     * package item.
     */
    private class SaleSetHeaderViewHolder extends ShopCartBaseViewHolder<SaleSetBlockNode> {
        public static final int LAYOUT = R.layout.item_cart_sale_set_header;

        public TextView       mItemCountTextView;
        public ImageButton    mButtonMinus;
        public ImageButton    mButtonPlus;
        public TextView       mHuangouLabel;
        public IconFontTextView         mSelectButton;
        public LinearLayout   mSelectLayout;
        private View mNumberPicker;

        public SaleSetHeaderViewHolder (View view) {
            super(view);
        }

        @Override
        public void onBindData (SaleSetBlockNode dataNode) {
            ShopCartBaseNode node = getData();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT :
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default :
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }
            // The count is the package item's quantity; the children's own quantities are not
            // shown, since their pickers are hidden.
            mItemCountTextView .setText(""+getData().getSource().getmSaleSetPackageItem().getMkCartItem().getNumber());
        }

        @Override
        public void bindView (View view) {
            // itemView is already assigned by the RecyclerView.ViewHolder constructor before
            // bindView runs, so it can be used here.
            mButtonMinus       = (ImageButton)    itemView.findViewById(R.id.minus);
            mButtonPlus        = (ImageButton)    itemView.findViewById(R.id.plus);
            mItemCountTextView = (TextView)       itemView.findViewById(R.id.numberText);
            mNumberPicker      = itemView.findViewById(R.id.number_picker);
            mSelectButton      = (IconFontTextView)        itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout      = (LinearLayout)   itemView.findViewById(R.id.shop_cart_select_lay);
            mHuangouLabel = (TextView) itemView.findViewById(R.id.label);
            // The label never changes, so it is built once per holder instead of on every bind.
            mHuangouLabel.setText(mImageSpanStringBuilder.build(R.drawable.label_sale_set, "套装", mHuangouLabel));
            initListener();
        }

        private void initListener () {
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartBaseNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL :
                            node.setSelected(!node.isSelected());
                            break;
                        case SHOP_CART_MODE_EDIT :
                            node.setSelectedToEdit(!node.isSelectedToEdit());
                            break;
                        default :
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            });
            mButtonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plusItem(getData());
                }
            });

            mButtonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusItem(getData());
                }
            });
        }

        @Override
        protected boolean showDivider () {
            return true;
        }
    }

    /**
     * Footer of a sale set showing the package item's unit wireless price, not multiplied by the
     * set's quantity.
     */
    private class SaleSetFooterViewHolder extends  ShopCartBaseViewHolder<SaleSetFooterNode> {
        public static final int LAYOUT = R.layout.item_cart_sale_set_footer;

        public TextView mPriceTextView;

        public SaleSetFooterViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindData(SaleSetFooterNode dataNode) {
            mPriceTextView.setText(NumberUtil.getFormatPrice(getData().getSource().getmSaleSetPackageItem().getMkCartItem().getWireless_price()));
        }

        @Override
        public void bindView(View view) {
            mPriceTextView  = (TextView)view.findViewById(R.id.price);
        }
    }

    /**
     * Header of a manjian block. It shows the block's offers and toggles selection for every row
     * under it.
     */
    private class ManjianHeaderViewHolder extends ShopCartBaseViewHolder<ManjianBlockNode> {
        public static final int LAYOUT  = R.layout.item_cart_manjian_header;

        public IconFontTextView mSelectButton;
        public LinearLayout mSelectLayout;
        public TextView     mManjianTitle;

        public ManjianHeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindData(ManjianBlockNode dataNode) {
            ManjianBlockNode node = getData();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT :
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default :
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }
            List<MKItemDiscountInfo> manjianInfoList = ((ManjianBlock) node.getSource()).getmManjianInfoList();
            if (manjianInfoList != null && manjianInfoList.size() > 0) {
                mManjianTitle.setText(getManjianSpanString(mManjianTitle, manjianInfoList));
            } else {
                // An empty text rather than GONE keeps the title's space when the block has no
                // manjian info.
                mManjianTitle.setText("");
            }
        }

        @Override
        public void bindView(View view) {
            mSelectButton = (IconFontTextView) itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) itemView.findViewById(R.id.shop_cart_select_lay);
            mManjianTitle = (TextView) itemView.findViewById(R.id.title);

            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartBaseNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL :
                            node.setSelected(!node.isSelected());
                            break;
                        case SHOP_CART_MODE_EDIT :
                            node.setSelectedToEdit(!node.isSelectedToEdit());
                            break;
                        default :
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            });
        }

        @Override
        protected boolean showDivider () {
            return true;
        }
    }

    /**
     * Row for one service attached to a cart item. getCartOutline prices services through their
     * parent item, not through these rows.
     */
    private class ServiceViewHolder extends  ShopCartBaseViewHolder<ServiceNode> {

        public static final int LAYOUT = R.layout.view_service_in_cart;

        public TextView mServiceDescView;
        public TextView mServicePriceView;

        public ServiceViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindData(ServiceNode dataNode) {
            mServiceDescView.setText(dataNode.getSource().getService_name());
            mServicePriceView.setText(NumberUtil.getFormatPrice(dataNode.getSource().getService_price()));
        }

        @Override
        public void bindView(View view) {
            mServiceDescView = (TextView)itemView.findViewById(R.id.desc);
            mServicePriceView = (TextView)itemView.findViewById(R.id.price);
        }
    }

    private class StoreViewHolder extends ShopCartBaseViewHolder<CartShopNode> {
        public static final int LAYOUT = R.layout.item_cart_store;

        @ViewInject(R.id.name)
        private TextView mNameView;

        @ViewInject(R.id.select_button)
        private CheckButton mCheckButton;

        @ViewInject(R.id.shop_cart_select_lay)
        private View mSelectLay;

        public StoreViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindData(CartShopNode dataNode) {
            CartShopWrap item = dataNode.getSource();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL :
                    // Uses CheckButton.check instead of setSelected, unlike the other holders'
                    // icon check boxes.
                    mCheckButton.check(dataNode.isSelected());
                    break;
                case SHOP_CART_MODE_EDIT :
                    mCheckButton.check(dataNode.isSelectedToEdit());
                    break;
                default :
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }
            mNameView.setText(item.getmMkShopCart().getShop_name());
        }

        @Override
        public void bindView(View view) {
            // Injection must run before the select layout gets its listener, or mSelectLay would
            // still be null.
            InjectUtils.injectViews(this, view);
            mSelectLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartBaseNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL :
                            node.setSelected(!node.isSelected());
                            break;
                        case SHOP_CART_MODE_EDIT :
                            node.setSelectedToEdit(!node.isSelectedToEdit());
                            break;
                        default :
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    getCartOutline();
                    refreshCartFeature();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap outside the check box opens the shop's detail page, passing the shop
                    // id as a string.
                    ShopDetailActivity.start(ShopCartFragmentM.this, "" + getData().getSource().getmMkShopCart().getShop_id());
                }
            });
        }
    }

    /**
     * Maps each visible node to a row. getItemViewType and onCreateViewHolder must agree on these
     * constants, and a node type missing from either makes it throw.
     */
    private class ShopCartAdapter extends  RecyclerView.Adapter<ShopCartBaseViewHolder>{
        /**
         * View types are keyed by node class in getItemViewType; every non-store row type has its
         * own holder and layout.
         */
        private final int VIEW_TYPE_ITEM_NORMAL        = 1;
        private final int VIEW_TYPE_SALE_SET_HEADER    = 2;
        private final int VIEW_TYPE_SALE_SET_FOOTER    = 3;
        private final int VIEW_TYPE_HUANGOU_HEADER     = 4;
        private final int VIEW_TYPE_HUANGOU_FOOTER     = 5;
        private final int VIEW_TYPE_HUANGOU_TARGET     = 6;
        private final int VIEW_TYPE_MANJIAN_HEADER     = 7;
        private final int VIEW_TYPE_SERVICE            = 8;
        private final int VIEW_TYPE_STORE              = 9;

        private ShopCartAdapter() {
        }

        @Override
        public ShopCartBaseViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            ShopCartBaseViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_ITEM_NORMAL :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(NormalItemViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new NormalItemViewHolder(view);

                }
                break;
                case VIEW_TYPE_SALE_SET_HEADER :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(SaleSetHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new SaleSetHeaderViewHolder(view);
                }
                break;
                case VIEW_TYPE_SALE_SET_FOOTER :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(SaleSetFooterViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new SaleSetFooterViewHolder(view);
                }
                break;
                case VIEW_TYPE_HUANGOU_HEADER :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(HuangouHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new HuangouHeaderViewHolder(view);
                }
                break;
                case VIEW_TYPE_HUANGOU_FOOTER :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(HuangouFooterViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new HuangouFooterViewHolder(view);
                }
                break;
                case VIEW_TYPE_HUANGOU_TARGET :
                {
                    View view = LayoutInflater.from(getActivity()).inflate(HuangouTargetViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new HuangouTargetViewHolder(view);
                }
                break;
                case VIEW_TYPE_MANJIAN_HEADER:
                {
                    View view = LayoutInflater.from(getActivity()).inflate(ManjianHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new ManjianHeaderViewHolder(view);
                }
                break;
                case VIEW_TYPE_SERVICE:
                {
                    View view = LayoutInflater.from(getActivity()).inflate(ServiceViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new ServiceViewHolder(view);
                }
                break;
                case VIEW_TYPE_STORE: {
                    View view = LayoutInflater.from(getActivity()).inflate(StoreViewHolder.LAYOUT, mCartRecyclerView, false);
                    holder = new StoreViewHolder(view);
                }
                break;
                default :
                    throw new RuntimeException("unchecked view type !!!");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder (ShopCartBaseViewHolder holder, int position) {
            // bindData casts the node to the holder's type, which is safe only because
            // getItemViewType chose this holder from the same node's class.
            holder.bindData(mShopCartItemVisibleFlatIndex.get(position));
        }

        @Override
        public int getItemCount () {
            // Before the first decorate() there is no index, so the list is empty.
            return (mShopCartItemVisibleFlatIndex == null ? 0 : mShopCartItemVisibleFlatIndex.size());
        }

        @Override
        public int getItemViewType (int position) {
            DataNode dataNode = mShopCartItemVisibleFlatIndex.get(position);
            int viewType;
            if (dataNode instanceof NormalCartItemNode) {
                viewType = VIEW_TYPE_ITEM_NORMAL;
            } else if (dataNode instanceof HuangouBlockNode) {
                viewType = VIEW_TYPE_HUANGOU_HEADER;
            } else if (dataNode instanceof HuangouFooterNode) {
                viewType = VIEW_TYPE_HUANGOU_FOOTER;
            } else if (dataNode instanceof ManjianBlockNode) {
                viewType = VIEW_TYPE_MANJIAN_HEADER;
            } else if (dataNode instanceof SaleSetBlockNode) {
                viewType = VIEW_TYPE_SALE_SET_HEADER;
            } else if (dataNode instanceof SaleSetFooterNode) {
                viewType = VIEW_TYPE_SALE_SET_FOOTER;
            } else if (dataNode instanceof HuangouTragetItemNode) {
                viewType = VIEW_TYPE_HUANGOU_TARGET;
            } else if (dataNode instanceof ServiceNode) {
                viewType = VIEW_TYPE_SERVICE;
            } else if (dataNode instanceof CartShopNode) {
                viewType = VIEW_TYPE_STORE;
            } else {
                throw new RuntimeException("unchecked node type!!");
            }

            return viewType;
        }
    }

    /**
     * Draws the list background, white panels behind service runs and divider strips, and reserves
     * their space through item offsets. The node-type checks here throw for unknown nodes, so a
     * new node type must be added here and in the adapter.
     */
    private class ShopCartDecoration extends RecyclerView.ItemDecoration {
        private Paint dividerPaint;
        private Paint serviceBackgroundPaint;
        private int backgroundColor;
        private int dividerColor;
        private int distance;
        private int dividerWidth;
        private int servicePaddingBotton;

        public ShopCartDecoration (int backgroundColor, int dividerColor, int distance, int dividerWidth, int servicePaddingBotton) {
            this.backgroundColor = backgroundColor;
            this.distance        = distance;
            this.dividerWidth    = dividerWidth;
            this.dividerColor    = dividerColor;
            this.servicePaddingBotton = servicePaddingBotton;
            dividerPaint   = new Paint();
            serviceBackgroundPaint = new Paint();
            dividerPaint.setColor(dividerColor);
            serviceBackgroundPaint.setColor(Color.WHITE);
        }

        @Override
        public void onDraw (Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The whole canvas is filled first, so gaps between rows show the background color.
            c.drawColor(backgroundColor);
            int childCount = parent.getChildCount();
            for (int i=0;i<childCount;i++){
                View child = parent.getChildAt(i);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                // Decorated bounds include the offsets, so the white panel also covers the extra
                // bottom space below the last service row.
                if (servicePadding(parent, child)) {
                    c.drawRect(layoutManager.getDecoratedLeft(child),
                            layoutManager.getDecoratedTop(child),
                            layoutManager.getDecoratedRight(child),
                            layoutManager.getDecoratedBottom(child),
                            serviceBackgroundPaint);
                }

                // The rect runs from dividerWidth above the child to its bottom. Where the child's
                // own background covers its bounds, only the strip in its top offset shows as the
                // divider.
                if (hasDividerStart(parent, child)) {
                    c.drawRect(
                            child.getLeft(),
                            child.getTop() - dividerWidth,
                            child.getRight(),
                            child.getBottom(),
                            dividerPaint
                    );
                }
                if (hasDividerEnd(parent, child)) {
                    c.drawRect(
                            child.getLeft(),
                            child.getTop(),
                            child.getRight(),
                            child.getBottom() + dividerWidth,
                            dividerPaint
                    );
                }

            }
        }

        @Override
        public void onDrawOver (Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }


        /***
         * 根据节点类型计算每一项前的间距、分割线以及服务项的底部留白
         */
        @Override
        public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) { int beforeStartOffset = 0;
            // Top offset is the store gap plus divider; bottom offset is the end divider plus
            // service padding. For example, a store row that is not first gets distance plus
            // dividerWidth on top, while the first row gets neither.
            int startDividerOffset = 0;
            int endDividerOffset   = 0;

            int servicePadding = 0;

            if (offsetBeforeStart(parent, view)) {
                beforeStartOffset = distance;
            }

            if (hasDividerStart(parent, view)) {
                startDividerOffset = dividerWidth;
            }

            if (hasDividerEnd(parent, view)) {
                endDividerOffset = dividerWidth;
            }

            if (servicePadding(parent, view)) {
                servicePadding = servicePaddingBotton;
            }
            outRect.set(0, beforeStartOffset + startDividerOffset, 0, endDividerOffset + servicePadding);
        }

        /**
         * Store rows always get a top divider; other rows get none at position 0. Items inside a
         * block, footers, barter targets and services have none, so each block reads as one group.
         */
        private boolean hasDividerStart(RecyclerView parent, View view) {
            boolean hasDivider = true;
            ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder)parent.getChildViewHolder(view);
            ShopCartBaseNode node = (ShopCartBaseNode) holder.getData();
            if (node instanceof CartShopNode) {
                // 店铺标题始终显示分割线
                hasDivider = true;
            } else if (parent.getChildAdapterPosition(view) == 0) {
                hasDivider = false;
            } else if(node instanceof NormalCartItemNode) {
                if (((NormalCartItemNode) node).inBlock()) {
                    hasDivider = false;
                }
            } else if (node instanceof HuangouBlockNode) {
                hasDivider = true;
            } else if (node instanceof HuangouFooterNode) {
                hasDivider = false;
            } else if (node instanceof ManjianBlockNode) {
                hasDivider = true;
            } else if (node instanceof SaleSetBlockNode) {
                hasDivider = true;
            } else if (node instanceof SaleSetFooterNode) {
                hasDivider = false;
            } else if (node instanceof HuangouTragetItemNode) {
                hasDivider = false;
            } else if (node instanceof ServiceNode) {
                hasDivider = false;
            } else {
                throw new RuntimeException("unchecked node type!!");
            }
            return hasDivider;

        }

        /**
         * Returns false for every row, so no bottom divider space or strip is ever added.
         */
        private boolean hasDividerEnd(RecyclerView parent, View view) {
                ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder)parent.getChildViewHolder(view);
                ShopCartBaseNode data = (ShopCartBaseNode) holder.getData();
                return false;
        }

        /**
         * Only store rows below the first get the gap, which separates one shop's group from the
         * next.
         */
        private boolean offsetBeforeStart(RecyclerView parent, View view) {
            boolean result = false;
            if (parent.getChildAdapterPosition(view) != 0) {
                ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder)parent.getChildViewHolder(view);
                ShopCartBaseNode node = (ShopCartBaseNode) holder.getData();
                if (node instanceof NormalCartItemNode) {
                    result = false;
                } else if (node instanceof HuangouBlockNode) {
                    result = false;
                } else if (node instanceof HuangouFooterNode) {
                    result = false;
                } else if (node instanceof ManjianBlockNode) {
                    result = false;
                } else if (node instanceof SaleSetBlockNode) {
                    result = false;
                } else if (node instanceof SaleSetFooterNode) {
                    result = false;
                } else if (node instanceof HuangouTragetItemNode) {
                    result = false;
                } else if (node instanceof ServiceNode) {
                    result = false;
                } else if (node instanceof CartShopNode) {
                    result = true;
                } else {
                    throw new RuntimeException("unchecked node type!!");
                }
            }
            return result;
        }


        /**
         * True only for the last service row of a run: the next visible row is not a service, or
         * there is no next row. For example, rows item, service, service, store pad only the
         * second service.
         */
        private boolean servicePadding(RecyclerView parent, View view) {
            boolean result = false;
            ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder)parent.getChildViewHolder(view);
            ShopCartBaseNode node = (ShopCartBaseNode) holder.getData();
            if (node instanceof ServiceNode) {
                int position = parent.getChildAdapterPosition(view);
                if (position < mShopCartItemVisibleFlatIndex.size() - 1 ) {
                    if (!(mShopCartItemVisibleFlatIndex.get(position + 1) instanceof ServiceNode)) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * The empty state also zeroes the checkout label, posts a zero cart count and stores 0 through
     * DataUtil, so other screens see an empty cart after a failed fetch too.
     */
    private void showCartList(boolean isShow) {
        if (isShow) {

            nullLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);

            titleBar.showRight();
        }else {
            nullLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);

            titleBar.hideRight();
            setCartSelectedNumber(0);

            EventBus.getDefault().post(new ShopCartNotifyEvent(
                    getString(R.string.tag_cart),
                    0
            ));
            DataUtil.setCartNum(null, 0);
        }

    }

    /**
     * Opens BarterListFragment as a dialog with the chosen orders, activity uids and current
     * target sku. The block node set as hook is what onEventMainThread later receives back.
     */
    private void showBarterList(ArrayList<MKCartOrder> chosen_list,
                                ArrayList<String> activity_uid_list,
                                String chosen_item_sku,
                                HuangouBlockNode hook) {
        BarterListFragment barterListFragment = BarterListFragment.newInstance(chosen_list, activity_uid_list, chosen_item_sku);
        barterListFragment.setHook(hook);
        barterListFragment.show(getFragmentManager(), "");
    }

    /**
     * A checked box shows the checked icon glyph on a transparent background; an unchecked one
     * shows the unselect drawable with no text.
     */
    private void setSelected(IconFontTextView iconFontTextView, boolean selected) {
        if (selected) {
            iconFontTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
            iconFontTextView.setText(getString(R.string.iconFontChecked));
        } else {
            iconFontTextView.setBackgroundResource(R.drawable.unselect);
            iconFontTextView.setText("");
        }
    }

    /**
     * Builds one label image followed by every offer. Each offer states its threshold, a discount
     * only when that amount is not 0, and a gift note when the gift list is non-empty, with
     * amounts colored in the price color. The first offer is preceded by a space and later ones by
     * a full-width full stop.
     */
    private SpannableStringBuilder getManjianSpanString (TextView textView, List<MKItemDiscountInfo> manjianInfoList) {
        SpannableStringBuilder manjianTitleSpanString = new SpannableStringBuilder();
        manjianTitleSpanString.append(mImageSpanStringBuilder.build(R.drawable.label_manjian, "满减送:", textView));

        for (int i = 0 ; i < manjianInfoList.size(); i++) {
            MKItemDiscountInfo manjianInfo = manjianInfoList.get(i);
            long reachPrice = manjianInfo.getConsume();
            long discount = manjianInfo.getDiscount_amount();
            if (i == 0) {
                manjianTitleSpanString.append(" ");
            } else {
                manjianTitleSpanString.append("。");
            }
            manjianTitleSpanString.append("满")
                    .append(SpanStringHelper.buildColorString(
                                    getContext(),
                                    new SpannableString(NumberUtil.getFormatPrice(reachPrice)),
                                    R.color.priceColor, 0
                            )
                    ).append("元");

            if (discount != 0) {
                manjianTitleSpanString.append(" 减")
                        .append(
                                SpanStringHelper.buildColorString(getContext(),
                                        new SpannableString(NumberUtil.getFormatPrice(discount)), R.color.priceColor, 0)
                        ).append("元");
            }

            if (
                    manjianInfo.getGift_list() != null &&
                            manjianInfo.getGift_list().length > 0
                    ) {
                manjianTitleSpanString.append(", 送赠品");
            }
        }
        return manjianTitleSpanString;
    }

    /**
     * Base for every row holder. It keeps the bound node and hands it to onBindData, and listeners
     * created once read the current node through getData at click time.
     */
    private abstract class ShopCartBaseViewHolder <T extends DataNode> extends RecyclerView.ViewHolder {
        private T mData;

        public ShopCartBaseViewHolder (View itemView) {
            super(itemView);
            // bindView runs inside this constructor, before subclass field initializers. Subclass
            // view fields must therefore have no initializer, or it would overwrite what bindView
            // just assigned.
            bindView(itemView);
        }

        public final void bindData (DataNode dataNode) {
            // Unchecked cast: the adapter must pass a node matching the holder type chosen in
            // getItemViewType.
            mData = (T)dataNode;
            onBindData(mData);
        }

        /**
         * Rows show no divider unless a subclass overrides this.
         */
        protected boolean showDivider () {
            return false;
        }

        public final T getData () {
            T data = (T)mData;
            return data;
        }

        public abstract void bindView(View itemView);

        public abstract void onBindData (T dataNode);
    }
}
