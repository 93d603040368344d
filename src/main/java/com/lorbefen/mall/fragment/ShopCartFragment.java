/*
 * Shows the user's cart as a RecyclerView built from a tree of nodes. The user can select items to
 * pay for or to delete, change quantities, pick a Huangou target item, and see a running total. A
 * fetch sends two asynchronous requests, the cart list and then its discount infos, and both
 * results meet in an MKCartDecorator. Once both have arrived, the decorator groups items into
 * Huangou, Manjian, sale-set and normal blocks, TreeBuilder turns them into a node tree, and the
 * adapter renders that tree's visible flat index. Most user actions change node flags or
 * quantities, then call notifyDataSetChanged, refreshSelectAllButtonState and calculateTotalPrice,
 * which rewalks the flat index for totals, block prices, tax, the badge count and the Higo limit.
 * A mode field switches the screen between selecting for payment and selecting for deletion, and
 * every view holder reads it while binding and handling clicks.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Intent;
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
import android.text.style.DynamicDrawableSpan;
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
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCart;
import com.brilelia.lib.business.trade.cart.MKCartDiscountInfoListResponse;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.IconFontTextView;
import com.brilelia.uikit.data.model.DataNode;
import com.brilelia.uikit.data.model.NodeFlatIndex;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.CartAddBarterItemEvent;
import com.lorbefen.mall.event.ShopCartNotifyEvent;
import com.lorbefen.mall.model.cart.CartItemWrap;
import com.lorbefen.mall.model.cart.HuangouBlock;
import com.lorbefen.mall.model.cart.HuangouTargetWrap;
import com.lorbefen.mall.model.cart.ManjianBlock;
import com.lorbefen.mall.model.cart.SaleSetBlock;
import com.lorbefen.mall.model.cart.SingleShopCart;
import com.lorbefen.mall.model.cart.node.HuangouBlockNode;
import com.lorbefen.mall.model.cart.node.HuangouFooterNode;
import com.lorbefen.mall.model.cart.node.HuangouTragetItemNode;
import com.lorbefen.mall.model.cart.node.ManjianBlockNode;
import com.lorbefen.mall.model.cart.node.NormalCartItemNode;
import com.lorbefen.mall.model.cart.node.SaleSetBlockNode;
import com.lorbefen.mall.model.cart.node.SaleSetFooterNode;
import com.lorbefen.mall.model.cart.node.ServiceNode;
import com.lorbefen.mall.model.cart.node.ShopCartBaseNode;
import com.lorbefen.mall.model.cart.node.SingleShopCartNode;
import com.lorbefen.mall.model.cart.node.TreeBuilder;
import com.lorbefen.mall.model.higo.HigoData;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.ImageSpanStringBuilder;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.SpanStringHelper;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ShopCartFragment extends BaseFragment {

    private static final int LAYOUT = R.layout.fragment_cart_2;

    /**
     * Decoration sizes in dp, converted to pixels in initView: the gap above blocks and standalone
     * items, the divider width, and the extra bottom padding under the last row of a run of
     * service rows.
     */
    private static final int DISTANCE_DP = 14;
    private static final int PADDING_BOTTON_SERVICE_DP = 8;
    private static final int DIVIDER_WIDTH_DP = 1;

    /**
     * Colour resources resolved in initView; the background colour fills the whole list canvas, so
     * it is what shows through the gaps between blocks.
     */
    private static final int ITEM_BACKGROUND_COLOR_RES = R.color.default_background;
    private static final int ITEM_DIVIDER_COLOR_RES = R.color.default_separate_gray;

    public static String TAG = ShopCartFragment.class.getSimpleName();

    /**
     * Display modes read by every holder's bind and click code. NORMAL toggles isSelected, which
     * drives the payment totals; EDIT toggles isSelectedToEdit, which drives deletion. Any other
     * value makes those switch statements throw.
     */
    private final int SHOP_CART_MODE_NORMAL = 1;

    private final int SHOP_CART_MODE_EDIT = 2;

    private TextView goPay;
    private RecyclerView mCartRecyclerView;
    private RelativeLayout cartLayout;
    private TextView mHintView;
    private TextView mDeleteButton;
    private LinearLayout nullLayout, all_select_layout;
    private IconFontTextView allSelect;
    private RecyclerView.LayoutManager mCartLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    private Dialog deleteDialog;
    private RelativeLayout payLayout;
    private View moneyInfoView;
    private TextView sumMoneyText;
    private ShopCartAdapter mShopCartAdapter;
    private TitleBar titleBar;

    private int mShopCartMode = SHOP_CART_MODE_NORMAL;

    /**
     * Results of the last calculateTotalPrice run, cached so that checkHigoLimit's HigoData can
     * report them. mTotalTaxFee keeps the full computed tax even when the sum shown to the user
     * leaves it out as waived.
     */
    private long mTotalPrice = 0;
    private long mTotalServicePrice = 0;
    private long mTotalTaxFee = 0;
    /**
     * Sum of the quantities of the selected entries, shown on the pay button by
     * setCartSelectedNumber and reset to 0 by the empty-cart branch of showCartList.
     */
    private int mSelectItemNumber = 0;
    private int mSelectItemTypeNumber = 0;

    /**
     * Full flat index of the node tree, with the root left out. Total calculation, selection
     * retrieval and deletion all walk this index, while the adapter and the decoration use the
     * visible index taken from it.
     */
    private NodeFlatIndex mShopCartItemFlatIndex;

    private NodeFlatIndex.VisibleFlatIndex mShopCartItemVisibleFlatIndex;

    /**
     * Root of the current tree; select-all and clear operations go through it. It stays null until
     * the first successful fetch, and the selection helpers check for that.
     */
    private SingleShopCartNode mShopCartRootNode;

    private SingleShopCart mSingleShopCart;

    private View mTriangleView;

    private TextView mTotalTaxFeeView;

    /**
     * Raw cart from the last successful getCartList. It is assigned before the decorator receives
     * the cart, and MKCartDecorator.check reads this field.
     */
    private MKCart mMKCart;

    /**
     * Decorator of the most recent fetch. Callbacks of older decorators still run, but neither
     * completion nor failure reaches the UI unless that decorator is still this one.
     */
    private MKCartDecorator mCurrentCartDecorator;

    /**
     * Builds the inline label images placed in front of titles. It is created in onCreateView,
     * before any holder can be created or bound.
     */
    private ImageSpanStringBuilder mImageSpanStringBuilder;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments back.
     */
    public static ShopCartFragment newInstance() {
        Bundle args = new Bundle();
        ShopCartFragment fragment = new ShopCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so each lifetime of
        // the view registers exactly once and events arrive only while the view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(LAYOUT, container, false);
        mImageSpanStringBuilder = new ImageSpanStringBuilder(view.getContext());
        // ALIGN_BOTTOM lines the label images up with the bottom of the text line in which they
        // are placed.
        mImageSpanStringBuilder.setAlignment(DynamicDrawableSpan.ALIGN_BOTTOM);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so changes made on other screens show up. Each call replaces
        // mCurrentCartDecorator, so a slower response from an earlier call is ignored.
        fetchCartInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again triggers the same refetch as onStart; hiding the fragment does
        // nothing.
        if(!hidden){
            fetchCartInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the item chosen in BarterListFragment. The hook is the HuangouBlockNode that
     * showBarterList handed over, so the cast holds for events sent back along that path. The
     * chosen item and its discount info become the block's target, and the list, the select-all
     * icon and the totals are refreshed so the target's price enters the block price and the sum.
     * An event without a hook is ignored.
     */
    public void onEventMainThread(CartAddBarterItemEvent cartAddBarterItemEvent){
        Object hook = cartAddBarterItemEvent.getmHook();
        if(hook != null){
            HuangouTargetWrap huangouTargetWrap = new HuangouTargetWrap();
            huangouTargetWrap.setMkItemMarketItem(cartAddBarterItemEvent.getSelectedItem());
            huangouTargetWrap.setMkItemDiscountInfo(cartAddBarterItemEvent.getInfo());
            HuangouBlockNode huangouBlockNode = (HuangouBlockNode)hook;
            huangouBlockNode.setTargetHuangouItem(huangouTargetWrap);
            mShopCartAdapter.notifyDataSetChanged();
            refreshSelectAllButtonState();
            calculateTotalPrice();
        }
    }

    private void initView(View view) {
        mCartRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mCartLayoutManager = new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false);
        // Colours and dp sizes are resolved once here through the activity. The decoration draws
        // its background and spacing from the node type behind each row.
        mItemDecoration = new ShopCartDecoration(getActivity().getResources().getColor(ITEM_BACKGROUND_COLOR_RES),
                getActivity().getResources().getColor(ITEM_DIVIDER_COLOR_RES),
                AndroidUtil.dpToPx(DISTANCE_DP, getActivity()),
                AndroidUtil.dpToPx(DIVIDER_WIDTH_DP, getActivity()),
                AndroidUtil.dpToPx(PADDING_BOTTON_SERVICE_DP, getActivity()));
        mShopCartAdapter = new ShopCartAdapter();
        nullLayout = (LinearLayout) view.findViewById(R.id.cart_null);
        all_select_layout = (LinearLayout) view.findViewById(R.id.all_select_layout);
        cartLayout = (RelativeLayout) view.findViewById(R.id.shop_cart_layout);
        titleBar = (TitleBar) view.findViewById(R.id.cart_title);
        allSelect = (IconFontTextView) view.findViewById(R.id.cart_all_select);
        payLayout = (RelativeLayout) view.findViewById(R.id.cart_pay_layout);
        goPay = (TextView) view.findViewById(R.id.shop_cart_go_pay);
        mDeleteButton = (TextView)view.findViewById(R.id.delete);
        sumMoneyText = (TextView) view.findViewById(R.id.shop_cart_sum_money);
        moneyInfoView = view.findViewById(R.id.money_info);
        mTriangleView = view.findViewById(R.id.shape_triangle);
        mHintView = (TextView)view.findViewById(R.id.hint);
        mTotalTaxFeeView = (TextView)view.findViewById(R.id.total_tax_fee);
        mCartRecyclerView.setLayoutManager(mCartLayoutManager);
        mCartRecyclerView.setAdapter(mShopCartAdapter);
        mCartRecyclerView.addItemDecoration(mItemDecoration);

        // Shows a zero count on the pay button before any data has loaded.
        setCartSelectedNumber();

        // Builds the delete confirmation dialog up front; the delete button only shows it.
        initDialog();
    }

    /**
     * The hint text and the triangle view are always shown and hidden together.
     */
    private void showHint(CharSequence hint){
        mHintView.setText(hint);
        mHintView.setVisibility(View.VISIBLE);
        mTriangleView.setVisibility(View.VISIBLE);
    }

    private void hideHint(){
        mHintView.setVisibility(View.GONE);
        mTriangleView.setVisibility(View.GONE);
    }

    /**
     * The limit state ties the hint to the pay button. Hitting the limit disables paying, and
     * clearing the hint enables the button again.
     */
    private void hideHigoLimit(){
        hideHint();
        goPay.setEnabled(true);
    }

    private void showHigoLimit(CharSequence hint){
        showHint(hint);
        goPay.setEnabled(false);
    }

    /**
     * Runs at the end of every calculateTotalPrice, so it sees the freshly cached totals. Without
     * Higo info in the stored BizInfo, no limit applies. Otherwise it counts Higo units among the
     * selected items. A sale set adds each package line's number times the set count: a set of A×1
     * and B×2 bought 3 times counts 3 + 6 = 9. Any other Higo item adds its own number.
     */
    private void checkHigoLimit(){
        BizInfo bizInfo = MKStorage.getBizInfo();
        if(!(Higos.hasHigoInfo(bizInfo))){
            hideHigoLimit();
        } else {
            int higoNumber = 0;
            List<MKCartItem> selectedMkCartItem = retrieveSelectedCartItem();
            for(MKCartItem mkCartItem : selectedMkCartItem){
                if(mkCartItem.peekIsHigo()){
                    if(mkCartItem.isSaleSet()){
                        for(MKCartItem cartItem : mkCartItem.getActivity_info().getItem_list()){
                            higoNumber += cartItem.getNumber() * mkCartItem.getNumber();
                        }
                    } else {
                        higoNumber += mkCartItem.getNumber();
                    }
                }
            }
            // Copied into a final local so the anonymous HigoData can return it. getTotalPrice
            // returns goods plus services, and getOrderPrice adds the full cached tax on top of
            // that.
            final int finalHigoNumber = higoNumber;
            if(Higos.reachOrderHigoLimit(bizInfo, new HigoData() {
                @Override
                public long getTotalPrice() {
                    return mTotalPrice + mTotalServicePrice;
                }

                @Override
                public int getHigoItemNum() {
                    return finalHigoNumber;
                }

                @Override
                public long getOrderPrice() {
                    return mTotalPrice + mTotalServicePrice + mTotalTaxFee;
                }
            })){
                // The message text comes from BizInfo through Higos. Paying stays disabled until a
                // later recalculation falls back under the limit.
                showHigoLimit(Higos.getCartLimitMsg(bizInfo));
            } else {
                hideHigoLimit();
            }
        }
    }

    /**
     * Starts a fresh load. The new decorator becomes current before either request is sent, so
     * only its results can reach onCartInfoFetched or onCartInfoFetchFail.
     */
    public void fetchCartInfo() {
        showLoading(false);
        mCurrentCartDecorator = new MKCartDecorator();
        fetchData(mCurrentCartDecorator);
    }

    /**
     * Supplies the second half of the decorator. An empty cart skips the request and sets an empty
     * list at once, so check() can fire synchronously. On failure or error an empty list is set as
     * well, so the cart still shows, but without any Huangou or Manjian grouping.
     */
    private void fetchDiscountInfo(final MKCartDecorator decorator) {
        if (decorator.getMkCart().getCart_item_list().size() == 0) {
            decorator.setMkItemDiscountInfos(new ArrayList<MKItemDiscountInfo>());
        } else {
            MKCartCenter.getCartDiscountInfoList(decorator.getMkCart().getCart_item_list(), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    MKCartDiscountInfoListResponse response = (MKCartDiscountInfoListResponse) baseObject;
                    List<MKItemDiscountInfo> discountInfoList = response.getData().getDiscount_info_list();
                    decorator.setMkItemDiscountInfos(discountInfoList);
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    decorator.setMkItemDiscountInfos(new ArrayList<MKItemDiscountInfo>());

                }

                @Override
                public void onError() {
                    decorator.setMkItemDiscountInfos(new ArrayList<MKItemDiscountInfo>());

                }
            });
        }
    }

    /**
     * mMKCart is assigned before setMkCart because setMkCart runs check(), which reads that field.
     * At that moment the discount list is still null, so check() does nothing, and the discount
     * request is only started afterwards. Failure and error mark the decorator, which shows the
     * empty state if it is the current one.
     */
    private void fetchData(final MKCartDecorator decorator) {
        MKCartCenter.getCartList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKCartResponse response = (MKCartResponse) baseObject;
                mMKCart = response.getData();
                if (decorator != null) {
                    decorator.setMkCart(mMKCart);
                    fetchDiscountInfo(decorator);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                decorator.markError();
            }

            @Override
            public void onError() {
                decorator.markError();
            }
        });
    }

    /**
     * Rebuilds the whole tree from the decorated cart on every fetch. The previous tree's nodes
     * are dropped, so state held on them does not carry over. The root is left out of the flat
     * index so it never becomes a row. An empty visible index shows the empty layout and skips the
     * total calculation. Otherwise the rows, the select-all icon and the totals are all recomputed
     * for the new tree.
     */
    private void onCartInfoFetched() {

        hideLoading();
        SingleShopCart singleShopCart = mCurrentCartDecorator.decorator();
        mSingleShopCart = singleShopCart;
        mShopCartRootNode = TreeBuilder.build(mSingleShopCart);
        mShopCartItemFlatIndex = mShopCartRootNode.getFlatIndex();
        mShopCartItemFlatIndex.ignoreRoot(true);
        mShopCartItemVisibleFlatIndex = mShopCartItemFlatIndex.getVisibleIndex();

        if (mShopCartItemVisibleFlatIndex.size() == 0) {
            showCartList(false);
        } else {
            showCartList(true);
            mShopCartAdapter.notifyDataSetChanged();

            refreshSelectAllButtonState();
            calculateTotalPrice();
        }
    }

    /**
     * A failed load looks the same as an empty cart: loading is hidden and the empty layout
     * appears.
     */
    private void onCartInfoFetchFail() {
        hideLoading();
        showCartList(false);
    }

    private void initListener() {
        // The title's right button toggles between the two modes; its label is set in
        // setShopCartMode.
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
        // An empty selection only shows a toast. Otherwise the selected MKCartItem list goes to
        // CartOrderActivity2 with source_type 1 and a SELLER_ID parsed from the first selected
        // item; a seller id that cannot be parsed leaves 0.
        goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MKCartItem> selectCart = retrieveSelectedCartItem();
                if (selectCart.size() == 0) {
                    UIUtil.toast(getActivity(), "您还没有选择商品哦");
                } else {
                    Intent intent = new Intent(getActivity(), CartOrderActivity2.class);
                    intent.putExtra("cart_items", selectCart);
                    intent.putExtra("source_type", 1);
                    try {
                        long seller_id = 0l;
                        try {
                            seller_id = Long.parseLong(selectCart.get(0).getSeller_id());
                        } catch (Exception e) {
                        }
                        intent.putExtra("SELLER_ID", seller_id);
                    } catch (NumberFormatException e) {
                    }
                    startActivity(intent);
                }
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the full flat index and shows the confirmation dialog as soon as one
                // NormalCartItemNode is marked for editing. Only that node type is inspected here,
                // so other marked nodes alone do not open the dialog.
                for(int i = 0;i < mShopCartItemFlatIndex.size(); i++){
                    ShopCartBaseNode node = (ShopCartBaseNode)mShopCartItemFlatIndex.get(i);
                    if(node instanceof NormalCartItemNode){
                        if(node.isSelectedToEdit()){
                            deleteDialog.show();
                            return;
                        }
                    }
                }
                UIUtil.toast(getActivity(),"您还没有选择需要删除的商品哦");
            }
        });
    }

    /**
     * Builds the checkout list in flat-index order. Sale-set blocks add their package item and
     * normal items add their own item, each only when selected. Advancing by getFlatSize steps
     * over the entries counted as part of that node, so a sale set's children are never added on
     * their own.
     */
    private ArrayList<MKCartItem> retrieveSelectedCartItem() {
        ArrayList<MKCartItem> selectCart = new ArrayList<MKCartItem>();
        for (int i = 0; i < mShopCartItemFlatIndex.size(); ) {
            ShopCartBaseNode node = (ShopCartBaseNode) mShopCartItemFlatIndex.get(i);
            if (node instanceof SaleSetBlockNode) {
                if (node.isSelected()) {
                    MKCartItem cartItem = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem();
                    selectCart.add(cartItem);
                }
                i += node.getFlatSize();
            } else if (node instanceof NormalCartItemNode) {
                if (node.isSelected()) {
                    MKCartItem cartItem = ((NormalCartItemNode) node).getSource().getMkCartItem();
                    selectCart.add(cartItem);
                }
                i += node.getFlatSize();
            } else if (node instanceof HuangouTragetItemNode) {
                HuangouTragetItemNode huangouTragetItemNode = (HuangouTragetItemNode) node;
                HuangouTargetWrap huangouTargetWrap = huangouTragetItemNode.getSource();
                MKCartItem cartItem = huangouTargetWrap.getMkCartItem();
                MKItemDiscountInfo discountInfo = ((HuangouTragetItemNode) node).getSource().getMkItemDiscountInfo();
                MKCartItem.ActivityInfo activityInfo = new MKCartItem.ActivityInfo();
                activityInfo.setActivity_uid(discountInfo.getMarket_activity().getActivity_uid());
                // The target's parent is cast to HuangouBlockNode and each child of the block is
                // cast to NormalCartItemNode. Each selected child goes into the activity's item
                // list.
                HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node.getParentNode();
                for( int j = 0; j < huangouBlockNode.getChildNodeSize();j++){
                    NormalCartItemNode normalCartItemNode = (NormalCartItemNode)huangouBlockNode.getChildNode(j);
                    if(normalCartItemNode.isSelected()){
                        activityInfo.getItem_list().add(normalCartItemNode.getSource().getMkCartItem());
                    }
                }
                cartItem.setActivity_info(activityInfo);
                selectCart.add(cartItem);
                i += node.getFlatSize();
            }
            else {
                // Other nodes, such as headers, footers and Manjian blocks, advance by one so that
                // their children are still visited.
                i++;
            }
        }
        return selectCart;
    }

    /**
     * The root's flag for the current mode decides the direction: if the root reports selected,
     * everything is cleared, otherwise everything is selected. Only normal mode recomputes the
     * totals, because the edit flags do not enter any price.
     */
    private void onSelectAllButtonClicked() {
        if (mShopCartRootNode != null) {
            if (mShopCartMode == SHOP_CART_MODE_NORMAL) {
                if (mShopCartRootNode.isSelected()) {
                    deselectAllItems();
                } else {
                    selectAllItems();
                }
                calculateTotalPrice();
            } else {
                if (mShopCartRootNode.isSelectedToEdit()) {
                    deselectAllToEdit();
                } else {
                    selectAllToEdit();
                }
            }
        }
    }

    /**
     * The null check means the dialog and its listeners are created once per fragment instance.
     * The first button only dismisses. The second starts removeCartItem, whose callbacks dismiss
     * the dialog on success, failure and error alike.
     */
    private void initDialog() {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);

            TextView textView = (TextView) view.findViewById(R.id.pay_type_label);
            textView.setText("确定删除吗？");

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
     * The five selection helpers share this shape. With no tree they only reset the select-all
     * icon. With a tree they change the flags through the root, then refresh the icon and the
     * rows. None of them recompute totals; callers do that where prices are affected.
     */
    private void selectAllItems() {
        if (mShopCartRootNode == null) {
            refreshSelectAllButtonState();
        } else {
            mShopCartRootNode.setSelected(true);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void clearSelectedState() {
        if (mShopCartRootNode == null) {
            refreshSelectAllButtonState();
        } else {
            mShopCartRootNode.clearSelectedState();
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void deselectAllItems() {
        if (mShopCartRootNode == null) {
            refreshSelectAllButtonState();
        } else {
            mShopCartRootNode.setSelected(false);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void selectAllToEdit() {
        if (mShopCartRootNode == null) {
            refreshSelectAllButtonState();
        } else {
            mShopCartRootNode.setSelectedToEdit(true);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }

    private void deselectAllToEdit() {
        if (mShopCartRootNode == null) {
            refreshSelectAllButtonState();
        } else {
            mShopCartRootNode.setSelectedToEdit(false);
            refreshSelectAllButtonState();
            mShopCartAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Switching mode swaps the bottom bar between the totals with the pay button and the delete
     * button, and relabels the title button. It then clears the selection through the root, so
     * flags from one mode never carry into the other, and recomputes the totals from the cleared
     * state. goPay and the delete button swap using INVISIBLE, so the hidden one keeps its place
     * in the layout.
     */
    private void setShopCartMode(int mode) {
        this.mShopCartMode = mode;
        switch (mode) {
            case SHOP_CART_MODE_NORMAL:
                titleBar.setRightText("编辑");
                mShopCartAdapter.notifyDataSetChanged();
                moneyInfoView.setVisibility(View.VISIBLE);
                goPay.setVisibility(View.VISIBLE);
                mDeleteButton.setVisibility(View.INVISIBLE);
                break;
            case SHOP_CART_MODE_EDIT:
                titleBar.setRightText("完成");
                mShopCartAdapter.notifyDataSetChanged();
                moneyInfoView.setVisibility(View.GONE);
                mDeleteButton.setVisibility(View.VISIBLE);
                goPay.setVisibility(View.INVISIBLE);
                break;
            default:
                throw new RuntimeException("bug!unchecked shop cart mode !!!");
        }
        clearSelectedState();
        calculateTotalPrice();
    }

    /**
     * The count shown is the sum of quantities, not the number of rows.
     */
    private void setCartSelectedNumber() {
        goPay.setText("去结算(" + mSelectItemNumber + ")");
    }

    /**
     * A single pass over the full flat index that recomputes everything in the bottom bar.
     * totalNum counts every quantity, selected or not, and feeds the cart badge; the other
     * counters and the prices count only selected entries. The flat index is read without a null
     * check, so this must only run once a tree exists. As a side effect it rewrites each
     * HuangouBlockNode's block price.
     */
    private void calculateTotalPrice() {
        int totalNum = 0;
        int selectItemNum = 0;
        int selectItemTypeNumber = 0;
        long totalPrice = 0;
        long totalServicePrice = 0;
        long totalTaxFee = 0;
        for (int i = 0; i < mShopCartItemFlatIndex.size(); ) {
            ShopCartBaseNode node = (ShopCartBaseNode) mShopCartItemFlatIndex.get(i);
            // A normal item always adds its quantity to totalNum, and adds price, services and tax
            // only when selected. Example: wireless price 1999, number 2, services of 100 and 50
            // give price 3998, a per-unit servicePrice of 150 and a serviceTotalPrice of 300.
            if (node instanceof NormalCartItemNode) {
                int number = ((NormalCartItemNode) node).getSource().getMkCartItem().getNumber();
                totalNum += number;
                if (!node.isSelected()) {
                    i++;
                    continue;
                }
                selectItemNum += number;
                selectItemTypeNumber++;
                NormalCartItemNode cartItemNode = (NormalCartItemNode) node;
                MKCartItem cartItem = cartItemNode.getSource().getMkCartItem();
                long unitPrice = NumberUtil.strToLong(cartItem.getWireless_price());
                long price = unitPrice * cartItem.getNumber();


                long servicePrice = 0;
                for (ItemService service : cartItem.getService_list()) {
                    servicePrice += service.getService_price();
                }
                long serviceTotalPrice = servicePrice * number;

                // Inside a Huangou block, the item's goods and services are also added to the
                // block price that the block footer shows. That total is only right because the
                // block node, which resets the price to 0, is visited before its children in this
                // pass.
                if (node.getParentNode() instanceof HuangouBlockNode) {
                    HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node.getParentNode();
                    huangouBlockNode.setBlockPrice(huangouBlockNode.getBlockPrice() + price + serviceTotalPrice);
                }

                totalPrice += price;
                totalServicePrice += serviceTotalPrice;
                // The tax fee is computed from the unit price, the per-unit service price, the
                // item's Higo extra info and the quantity.
                totalTaxFee += Higos.calculateTaxFee(unitPrice, servicePrice, cartItem.getHigo_extra_info(), number);
                i++;
            } else if (node instanceof SaleSetBlockNode) {
                int number = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem().getNumber();
                totalNum += number;
                if (!node.isSelected()) {
                    i += node.getFlatSize();
                    continue;
                }
                selectItemNum += number;
                selectItemTypeNumber++;
                MKCartItem cartItem = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem();
                long unitPrice = NumberUtil.strToLong(cartItem.getWireless_price());
                totalPrice += cartItem.getNumber() * unitPrice;
                totalTaxFee += Higos.calculateTaxFee(unitPrice, 0l, cartItem.getHigo_extra_info(), number);
                i += node.getFlatSize();
            } else if (node instanceof HuangouTragetItemNode) {
                // A Huangou target always counts as selected and adds 1 to both counts, whatever
                // its number. Its price is the discount amount times its number. Its service list
                // may be null, and then it adds no service price.
                totalNum += 1;
                selectItemNum += 1;
                selectItemTypeNumber++;
                MKCartItem cartItem = ((HuangouTragetItemNode) node).getSource().getMkCartItem();
                MKItemDiscountInfo discountInfo = ((HuangouTragetItemNode) node).getSource().getMkItemDiscountInfo();
                long itemPrice = discountInfo.getDiscount_amount();
                long price = itemPrice * cartItem.getNumber();

                long servicePrice = 0;
                if (cartItem.getService_list() != null) {
                    for (ItemService service : cartItem.getService_list()) {
                        servicePrice += service.getService_price();
                    }
                }
                long serviceTotalPrice = servicePrice * cartItem.getNumber();
                HuangouBlockNode huangouBlockNode = (HuangouBlockNode)node.getParentNode();
                huangouBlockNode.setBlockPrice(huangouBlockNode.getBlockPrice() + price + serviceTotalPrice);


                totalPrice += price;
                totalServicePrice += serviceTotalPrice;
                totalTaxFee += Higos.calculateTaxFee(itemPrice, servicePrice, cartItem.getHigo_extra_info(), cartItem.getNumber());

                i += node.getFlatSize();
            } else if(node instanceof HuangouBlockNode){
                node = (HuangouBlockNode)node;
                ((HuangouBlockNode) node).setBlockPrice(0);
                i ++;
            } else if (node instanceof ServiceNode) {
                i += node.getFlatSize();
            } else {
                i++;
            }
        }

        // The badge count is stored through DataUtil and broadcast as a ShopCartNotifyEvent tagged
        // with the cart tag string, on every recalculation.
        DataUtil.setCartNum(getContext(), totalNum);
        EventBus.getDefault().post(new ShopCartNotifyEvent(getString(R.string.tag_cart), totalNum));

        this.mTotalPrice = totalPrice;
        this.mTotalServicePrice = totalServicePrice;
        this.mTotalTaxFee = totalTaxFee;
        this.mSelectItemNumber = selectItemNum;
        this.mSelectItemTypeNumber = selectItemTypeNumber;
        // totalTaxFee is reused here as the tax actually added to the displayed sum; it stays 0
        // unless the tax applies.
        totalTaxFee = 0;
        BizInfo bizInfo = MKStorage.getBizInfo();
        // Tax is shown only when some tax was computed and BizInfo carries the Higo mark with a
        // non-negative tax-free amount. Above that amount the full tax is added to the sum and
        // shown. At or below it, the view says the tax is waived and the sum leaves it out.
        // Example: with a free amount of 5000, a tax of 6000 adds all 6000, while a tax of 3000
        // adds nothing.
        if(mTotalTaxFee != 0
                && bizInfo != null
                && bizInfo.peekIsHigoMark()
                && bizInfo.getHigo_info() != null
                && bizInfo.getHigo_info().getTax_free_amount() >= 0){
            if (mTotalTaxFee > bizInfo.getHigo_info().getTax_free_amount()) {
                totalTaxFee = mTotalTaxFee;
                mTotalTaxFeeView.setVisibility(View.VISIBLE);
                mTotalTaxFeeView.setText("(已含关税:" + NumberUtil.getFormatPrice(mTotalTaxFee) + "元)");
            } else {
                mTotalTaxFeeView.setVisibility(View.VISIBLE);
                mTotalTaxFeeView.setText("(关税已免)");
            }
        } else {
            mTotalTaxFeeView.setVisibility(View.GONE);
        }
        // The displayed sum is goods plus services plus the applied tax. checkHigoLimit runs last,
        // after the cached fields have been updated.
        sumMoneyText.setText("合计：￥" + NumberUtil.getFormatPrice(mTotalPrice + mTotalServicePrice + totalTaxFee));
        setCartSelectedNumber();
        checkHigoLimit();
    }

    /**
     * The select-all icon mirrors the root's flag for the current mode; with no tree it shows
     * unselected.
     */
    private void refreshSelectAllButtonState() {
        if (mShopCartRootNode == null) {
            setSelected(allSelect, false);
        } else {
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL:
                    setSelected(allSelect, mShopCartRootNode.isSelected());
                    break;
                case SHOP_CART_MODE_EDIT:
                    setSelected(allSelect, mShopCartRootNode.isSelectedToEdit());
                    break;
                default:
                    throw new RuntimeException("...");
            }
        }
    }

    private long analizeTaxFee(long price, HigoExtraInfo higoExtraInfo, int number) {
        return higoExtraInfo == null ? 0 : (long) (price * higoExtraInfo.getTax_rate() * number);
    }

    /**
     * Collects the uids of edit-marked sale-set blocks and normal items, skipping a sale set's
     * children by its flat size, and asks the server to remove them. The local tree changes only
     * after the server reports success.
     */
    private void removeCartItem() {
        List<String> deleteItemUidList = new ArrayList<String>();
        for (int i = 0; i < mShopCartItemFlatIndex.size(); ) {
            ShopCartBaseNode node = (ShopCartBaseNode) mShopCartItemFlatIndex.get(i);
            if (node instanceof SaleSetBlockNode && node.isSelectedToEdit()) {
                String item_uid = ((SaleSetBlockNode) node).getSource().getmSaleSetPackageItem().getMkCartItem().getCart_item_uid();
                deleteItemUidList.add(item_uid);
                i += node.getFlatSize();
            } else if (node instanceof NormalCartItemNode && node.isSelectedToEdit()) {
                String item_uid = ((NormalCartItemNode) node).getSource().getMkCartItem().getCart_item_uid();
                deleteItemUidList.add(item_uid);
                i += node.getFlatSize();
            } else {
                i++;
            }
        }

        MKCartCenter.removeCart(deleteItemUidList.toArray(new String[deleteItemUidList.size()]), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // Every selectable node marked for editing is removed from its parent, and i is
                // stepped back so the same index is checked again. This relies on the flat index
                // shrinking in place when a node is removed.
                for (int i = 0; i < mShopCartItemFlatIndex.size(); ) {
                    ShopCartBaseNode dataNode = (ShopCartBaseNode) mShopCartItemFlatIndex.get(i);
                    if (dataNode.hasSelectableState()) {
                        if (dataNode.isSelectedToEdit()) {
                            dataNode.removeFromParent();
                            i--;
                        }
                    }
                    i++;
                }
                mShopCartAdapter.notifyDataSetChanged();

                refreshSelectAllButtonState();
                calculateTotalPrice();

                // An emptied cart switches to the empty layout; otherwise the list stays visible
                // with the recomputed totals.
                if (mShopCartItemFlatIndex.size() == 0) {
                    showCartList(false);
                    titleBar.hideRight();
                } else {
                    showCartList(true);
                }
                deleteDialog.dismiss();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                deleteDialog.dismiss();
            }

            @Override
            public void onError() {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * isInCountChanging works as a per-node lock. While a request is in flight, repeated taps are
     * ignored and the bound row disables both buttons. The local number only grows after the
     * server accepts number + 1, so a failed request leaves the count unchanged. Either outcome
     * releases the lock and rebinds the rows.
     */
    private void plusItem(final ShopCartBaseNode baseNode) {
        if (!baseNode.isInCountChanging()) {
            baseNode.setInCountChanging(true);
            final MKCartItem item;
            if (baseNode instanceof NormalCartItemNode) {
                item = ((NormalCartItemNode) baseNode).getSource().getMkCartItem();
            } else if (baseNode instanceof SaleSetBlockNode) {
                item = ((SaleSetBlockNode) baseNode).getSource().getmSaleSetPackageItem().getMkCartItem();
            } else {
                // Only normal items and sale-set blocks have quantity buttons wired to this
                // method.
                throw new RuntimeException("unexpected node type !!");
            }

            MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() + 1, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    baseNode.setInCountChanging(false);
                    item.setNumber(item.getNumber() + 1);
                    mShopCartAdapter.notifyDataSetChanged();

                    refreshSelectAllButtonState();
                    calculateTotalPrice();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    baseNode.setInCountChanging(false);
                    mShopCartAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    baseNode.setInCountChanging(false);
                    mShopCartAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same lock and update-after-success pattern as plusItem, with a lower bound of 1.
     */
    private void minusItem(final ShopCartBaseNode baseNode) {
        if (!baseNode.isInCountChanging()) {
            baseNode.setInCountChanging(true);
            final MKCartItem item;
            if (baseNode instanceof NormalCartItemNode) {
                item = ((NormalCartItemNode) baseNode).getSource().getMkCartItem();
            } else if (baseNode instanceof SaleSetBlockNode) {
                item = ((SaleSetBlockNode) baseNode).getSource().getmSaleSetPackageItem().getMkCartItem();
            } else {
                throw new RuntimeException("unexpected node type !!");
            }

            // Rebinding at once shows the row with its buttons disabled while the request runs.
            mShopCartAdapter.notifyDataSetChanged();
            // The minus path never asks for a number below 1; removing an item goes through edit
            // mode instead.
            if (item.getNumber() > 1) {
                MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() - 1, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        baseNode.setInCountChanging(false);
                        item.setNumber(item.getNumber() - 1);
                        // After a successful decrease of an item inside a Huangou block, the
                        // block's chosen target is dropped, and the recalculation that follows
                        // leaves its price out.
                        if(baseNode.getParentNode() != null && baseNode.getParentNode() instanceof HuangouBlockNode){
                            ((HuangouBlockNode)baseNode.getParentNode()).removeTargetHuangouItem();
                        }
                        mShopCartAdapter.notifyDataSetChanged();
                        refreshSelectAllButtonState();
                        calculateTotalPrice();
                    }

                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        baseNode.setInCountChanging(false);

                        mShopCartAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        baseNode.setInCountChanging(false);

                        mShopCartAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // nothing to decrease, release the lock again
                baseNode.setInCountChanging(false);
                mShopCartAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles between the empty layout and the list with its pay bar. The empty branch also zeros
     * the selected count and the cart badge, both through the event and through DataUtil, because
     * the empty-fetch path never runs calculateTotalPrice.
     */
    private void showCartList(boolean boo) {
        if (boo) {
            nullLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            titleBar.showRight();
        } else {
            nullLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            titleBar.hideRight();

            this.mSelectItemNumber = 0;
            setCartSelectedNumber();
            EventBus.getDefault().post(new ShopCartNotifyEvent(getString(R.string.tag_cart), 0));
            DataUtil.setCartNum(null, 0);
        }
    }

    /**
     * Opens BarterListFragment as a dialog with the selected block items, the block's activity
     * uids and the current target's sku. The block node travels along as the hook and comes back
     * in CartAddBarterItemEvent.
     */
    private void showBarterList(ArrayList<MKCartOrder> chosen_list, ArrayList<String> activity_uid_list, String chosen_item_sku, HuangouBlockNode hook) {
        BarterListFragment barterListFragment = BarterListFragment.newInstance(chosen_list, activity_uid_list, chosen_item_sku);
        barterListFragment.setHook(hook);
        barterListFragment.show(getFragmentManager(), "");
    }

    /**
     * A checked state is drawn as the icon font's checked glyph on a transparent background; an
     * unchecked one is the unselect drawable with no text.
     */
    private void setSelected(IconFontTextView textView, boolean boo) {
        if (boo) {
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setText(getString(R.string.iconFontChecked));
        } else {
            textView.setBackgroundResource(R.drawable.unselect);
            textView.setText("");
        }
    }

    /**
     * Renders the visible flat index: each position's node class picks the view type, and the
     * holder binds that node. Both lookups read mShopCartItemVisibleFlatIndex, which is replaced
     * as a whole on every fetch.
     */
    private class ShopCartAdapter extends RecyclerView.Adapter<ShopCartBaseViewHolder> {
        private final int VIEW_TYPE_ITEM_NORMAL = 1;
        private final int VIEW_TYPE_SALE_SET_HEADER = 2;
        private final int VIEW_TYPE_SALE_SET_FOOTER = 3;
        private final int VIEW_TYPE_HUANGOU_HEADER = 4;
        private final int VIEW_TYPE_HUANGOU_FOOTER = 5;
        private final int VIEW_TYPE_HUANGOU_TARGET = 6;
        private final int VIEW_TYPE_MANJIAN_HEADER = 7;
        private final int VIEW_TYPE_SERVICE = 8;

        @Override
        public ShopCartBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            ShopCartBaseViewHolder viewHolder = null;
            // Each type inflates its holder's LAYOUT against the RecyclerView without attaching
            // it; an unknown type throws.
            switch (viewType) {
                case VIEW_TYPE_ITEM_NORMAL:
                    view = LayoutInflater.from(getActivity()).inflate(NormalItemViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new NormalItemViewHolder(view);
                    break;
                case VIEW_TYPE_SALE_SET_HEADER:
                    view = LayoutInflater.from(getActivity()).inflate(SaleSetHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new SaleSetHeaderViewHolder(view);
                    break;
                case VIEW_TYPE_SALE_SET_FOOTER:
                    view = LayoutInflater.from(getActivity()).inflate(SaleSetFooterViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new SaleSetFooterViewHolder(view);
                    break;
                case VIEW_TYPE_HUANGOU_HEADER:
                    view = LayoutInflater.from(getActivity()).inflate(HuangouHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new HuangouHeaderViewHolder(view);
                    break;
                case VIEW_TYPE_HUANGOU_FOOTER:
                    view = LayoutInflater.from(getActivity()).inflate(HuangouFooterViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new HuangouFooterViewHolder(view);
                    break;
                case VIEW_TYPE_HUANGOU_TARGET:
                    view = LayoutInflater.from(getActivity()).inflate(HuangouTargetViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new HuangouTargetViewHolder(view);
                    break;
                case VIEW_TYPE_MANJIAN_HEADER:
                    view = LayoutInflater.from(getActivity()).inflate(ManjianHeaderViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new ManjianHeaderViewHolder(view);
                    break;
                case VIEW_TYPE_SERVICE:
                    view = LayoutInflater.from(getActivity()).inflate(ServiceViewHolder.LAYOUT, mCartRecyclerView, false);
                    viewHolder = new ServiceViewHolder(view);
                    break;
                default:
                    throw new RuntimeException("unchecked view type !!!");
            }
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(ShopCartBaseViewHolder holder, int position) {
            holder.bindData(mShopCartItemVisibleFlatIndex.get(position));
        }

        @Override
        public int getItemCount() {
            // Zero until the first fetch has built an index.
            return mShopCartItemVisibleFlatIndex == null ? 0 : mShopCartItemVisibleFlatIndex.size();
        }

        /**
         * Node classes map one to one onto view types. A node class missing here throws, so a new
         * node type needs an entry here, in onCreateViewHolder and in the decoration's
         * offsetBeforeStart.
         */
        @Override
        public int getItemViewType(int position) {
            DataNode dataNode = mShopCartItemVisibleFlatIndex.get(position);
            int type;
            if (dataNode instanceof NormalCartItemNode) {
                type = VIEW_TYPE_ITEM_NORMAL;
            } else if (dataNode instanceof HuangouBlockNode) {
                type = VIEW_TYPE_HUANGOU_HEADER;
            } else if (dataNode instanceof HuangouFooterNode) {
                type = VIEW_TYPE_HUANGOU_FOOTER;
            } else if (dataNode instanceof ManjianBlockNode) {
                type = VIEW_TYPE_MANJIAN_HEADER;
            } else if (dataNode instanceof SaleSetBlockNode) {
                type = VIEW_TYPE_SALE_SET_HEADER;
            } else if (dataNode instanceof SaleSetFooterNode) {
                type = VIEW_TYPE_SALE_SET_FOOTER;
            } else if (dataNode instanceof HuangouTragetItemNode) {
                type = VIEW_TYPE_HUANGOU_TARGET;
            } else if(dataNode instanceof ServiceNode){
                type = VIEW_TYPE_SERVICE;
            }
            else {
                throw new RuntimeException("unchecked node type!!");
            }
            return type;
        }
    }

    /**
     * Meeting point for the two asynchronous results of one fetch. Each setter calls check(), so
     * whichever result arrives last triggers onCartInfoFetched, while markError reports failure.
     * Both reach the UI only while this instance is mCurrentCartDecorator, so an older fetch
     * cannot overwrite a newer one.
     */
    private class MKCartDecorator {
        private MKCart mMkCart;
        private List<MKItemDiscountInfo> mMkItemDiscountInfos;
        private boolean mErrorWhenSetData = false;

        public MKCart getMkCart() {
            return mMkCart;
        }

        public void setMkCart(MKCart mMkCart) {
            this.mMkCart = mMkCart;
            check();
        }

        public List<MKItemDiscountInfo> getMkItemDiscountInfos() {
            return mMkItemDiscountInfos;
        }

        public void setMkItemDiscountInfos(List<MKItemDiscountInfo> mMkItemDiscountInfos) {
            this.mMkItemDiscountInfos = mMkItemDiscountInfos;
            check();
        }

        /**
         * Checks this decorator's own cart and discount list; decorator() refuses to run without
         * both.
         */
        public boolean prepared() {
            return mMkCart != null && mMkItemDiscountInfos != null;
        }

        /**
         * Fires when no error has been marked, the fragment's mMKCart and this decorator's
         * discount list are both non-null, and this is still the current decorator.
         */
        public void check() {
            if (!isError() && mMKCart != null && mMkItemDiscountInfos != null) {
                if (mCurrentCartDecorator == this) {
                    onCartInfoFetched();
                }
            }
        }

        public boolean isError() {
            return mErrorWhenSetData;
        }

        /**
         * The failure callback runs before the flag is set, and only for the current decorator.
         * The flag then blocks every later check().
         */
        public void markError() {
            if (mCurrentCartDecorator == this) {
                onCartInfoFetchFail();
            }
            mErrorWhenSetData = true;
        }

        /**
         * Sorts each cart item into one group. Sale sets go straight to their own list. Any other
         * item is matched against every discount info: a Huangou or Manjian info with an empty
         * item list applies to every item, otherwise only to items whose item_uid appears in it.
         * Sale-set infos are ignored. An item with any Huangou info goes to the Huangou list even
         * if it also has Manjian infos; otherwise it goes to Manjian, and failing that to normal.
         */
        public SingleShopCart decorator() {
            if (!prepared()) {
                throw new RuntimeException("unprepared!!!");
            }

            List<MKCartItem> cartItems = mMkCart.getCart_item_list();
            List<CartItemWrap> cartItemWraps = new ArrayList<CartItemWrap>();
            List<CartItemWrap> mManjianItemWraps = new ArrayList<CartItemWrap>();
            List<CartItemWrap> mHuangouItemWraps = new ArrayList<CartItemWrap>();
            List<CartItemWrap> mSaleSetItemWraps = new ArrayList<CartItemWrap>();
            List<CartItemWrap> mNormalItemWraps = new ArrayList<CartItemWrap>();
            for (MKCartItem cartItem : cartItems) {
                CartItemWrap cartItemWrap = new CartItemWrap(cartItem);
                if (cartItem.isSaleSet()) {
                    mSaleSetItemWraps.add(cartItemWrap);
                } else {
                    for (MKItemDiscountInfo mkItemDiscountInfo : mMkItemDiscountInfos) {
                        List<MKItemMarketItem> activityItemList = mkItemDiscountInfo.getItem_list();
                        if (mkItemDiscountInfo.getMarket_activity().isHuangou()) {
                            if (activityItemList.size() == 0) {
                                cartItemWrap.addHuangouInfo(mkItemDiscountInfo);
                            } else {
                                for (MKItemMarketItem activityItem : activityItemList) {
                                    if (cartItem.getItem_uid().equals(activityItem.getItem_uid())) {
                                        cartItemWrap.addHuangouInfo(mkItemDiscountInfo);
                                        // One match is enough to attach the info, so the scan of
                                        // that activity's item list stops here.
                                        break;
                                    }
                                }
                            }
                        } else if (mkItemDiscountInfo.getMarket_activity().isSaleSet()) {

                        } else if (mkItemDiscountInfo.getMarket_activity().isManjian()) {
                            if (activityItemList.size() == 0) {
                                cartItemWrap.addManjianInfo(mkItemDiscountInfo);
                            } else {
                                for (MKItemMarketItem activityItem : activityItemList) {
                                    if (cartItem.getItem_uid().equals(activityItem.getItem_uid())) {
                                        cartItemWrap.addManjianInfo(mkItemDiscountInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    cartItemWraps.add(cartItemWrap);

                    if (cartItemWrap.getmHuangouList().size() > 0) {
                        mHuangouItemWraps.add(cartItemWrap);
                    } else if (cartItemWrap.getmManjianInfoList().size() > 0) {
                        mManjianItemWraps.add(cartItemWrap);
                    } else {
                        mNormalItemWraps.add(cartItemWrap);
                    }
                }
            }

            // The block builders empty the lists passed to them; these lists are local, so nothing
            // else sees them drained.
            List<HuangouBlock> huangouBlocks = makeHuangouBlockList(mHuangouItemWraps);
            List<ManjianBlock> manjianBlocks = makeManjianBlockList(mManjianItemWraps);
            List<SaleSetBlock> saleSetBlocks = makeSaleSetBlockList(mSaleSetItemWraps);

            SingleShopCart singleShopCart = new SingleShopCart();
            singleShopCart.setmHuangouBlocklist(huangouBlocks);
            singleShopCart.setmManjianBlockList(manjianBlocks);
            singleShopCart.setmSaleSetBlockList(saleSetBlocks);
            singleShopCart.setmNormalItemList(mNormalItemWraps);
            return singleShopCart;
        }

        /**
         * Each sale-set item becomes its own block; sale sets are never merged.
         */
        private List<SaleSetBlock> makeSaleSetBlockList(List<CartItemWrap> cartItemWraps) {
            List<SaleSetBlock> saleSetBlocks = new ArrayList<SaleSetBlock>();
            for (CartItemWrap cartItemWrap : cartItemWraps) {
                SaleSetBlock saleSetBlock = new SaleSetBlock();
                saleSetBlock.set(cartItemWrap);
                saleSetBlocks.add(saleSetBlock);
            }
            return saleSetBlocks;
        }

        /**
         * Groups items greedily. The first remaining item opens a block, and every later item
         * whose Huangou info equals the opener's joins it and is removed from the input. Example:
         * for A, B, C where only A and C compare equal, the blocks are [A, C] and [B]. Blocks keep
         * the order of first appearance, and equality is only tested against each block's opener.
         */
        private List<HuangouBlock> makeHuangouBlockList(List<CartItemWrap> cartItemWraps) {
            List<HuangouBlock> huangouBlocks = new ArrayList<HuangouBlock>();
            while (cartItemWraps.size() > 0) {
                HuangouBlock huangouBlock = new HuangouBlock();
                CartItemWrap cartItemWrap = cartItemWraps.get(0);
                huangouBlock.addHuangouItem(cartItemWrap);
                cartItemWraps.remove(0);
                // i advances only when nothing was removed, because remove(i) shifts the next item
                // into position i.
                for (int i = 0; i < cartItemWraps.size(); ) {
                    if (cartItemWrap.isHuangoInfoEqual(cartItemWraps.get(i))) {
                        huangouBlock.addHuangouItem(cartItemWraps.get(i));
                        cartItemWraps.remove(i);
                        continue;
                    }
                    i++;
                }
                huangouBlocks.add(huangouBlock);
            }
            return huangouBlocks;
        }

        /**
         * Same greedy grouping as makeHuangouBlockList, but using Manjian info equality.
         */
        private List<ManjianBlock> makeManjianBlockList(List<CartItemWrap> cartItemWraps) {
            List<ManjianBlock> manjianBlocks = new ArrayList<ManjianBlock>();
            while (cartItemWraps.size() > 0) {
                ManjianBlock manjianBlock = new ManjianBlock();
                CartItemWrap cartItemWrap = cartItemWraps.get(0);
                manjianBlock.addManjianItem(cartItemWrap);
                cartItemWraps.remove(0);
                for (int i = 0; i < cartItemWraps.size(); ) {
                    if (cartItemWrap.isManjianInfoEqual(cartItemWraps.get(i))) {
                        manjianBlock.addManjianItem(cartItemWraps.get(i));
                        cartItemWraps.remove(i);
                        continue;
                    }
                    i++;
                }
                manjianBlocks.add(manjianBlock);
            }
            return manjianBlocks;
        }
    }

    /**
     * Base for holders typed by the node class they bind. bindView runs inside this constructor,
     * before the subclass's field initializers and constructor body. Fields assigned in bindView
     * must therefore not be declared with initializers, or those initializers would reset them
     * afterwards.
     */
    private abstract class ShopCartBaseViewHolder<T extends DataNode> extends RecyclerView.ViewHolder {
        private final String LOG_TAG = "ShopCartBaseViewHolder";
        private T mData;
        private final int DIVIDER_ID = R.id.common_divider;

        public ShopCartBaseViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        /**
         * The cast is unchecked. The adapter pairs view types with node classes so each holder
         * gets its own node type. The node is kept so listeners can read it through getData when
         * clicked.
         */
        public final void bindData(DataNode dataNode) {
            mData = (T) dataNode;
            onBindData(mData);
        }

        protected boolean showDivider() {
            return false;
        }

        protected int getDividerId() {
            return DIVIDER_ID;
        }

        public abstract void bindView(View itemView);

        public abstract void onBindData(T dataNode);

        public final T getData() {
            return mData;
        }
    }

    /**
     * Row for a single cart item, whether standalone or inside a block. Its listeners are created
     * once in the constructor and call getData() at click time, so they always act on the node the
     * recycled holder currently shows.
     */
    private class NormalItemViewHolder extends ShopCartBaseViewHolder<NormalCartItemNode> {
        public static final int LAYOUT = R.layout.item_cart_normal_item;
        public LinearLayout mSelectLayout;
        public TextView mItemNameTextView;
        public TextView mItemCountTextView;
        public TextView mSkuDescTextView;
        public TextView mCurrentPriceTextView;
        public TextView mTaxRateTextView;
        public ImageView mItemImageView;
        public IconFontTextView mSelectButton;
        public ImageButton mButtonPlus;
        public ImageButton mButtonMinus;
        private View mNumberPicker;

        private View.OnClickListener mPlusButtonClickListener;
        private View.OnClickListener mMinusButtonClickListener;
        private View.OnClickListener mCheckButtonClickListener;
        private View.OnClickListener mItemClickListener;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            initListener();
        }

        private void initListener() {
            mItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item detail page, with the URL built from the host string resource
                    // and the item's item_uid.
                    Nav.from(v.getContext()).
                            toUri("http://" + v.getResources().getString(R.string.host) + "/detail.html?item_uid=" +
                                    getData().getSource().getMkCartItem().getItem_uid());
                }
            };
            mCheckButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag that belongs to the current mode, then runs the usual
                    // refresh chain so block headers, the select-all icon and the totals follow.
                    NormalCartItemNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL:
                            node.setSelected(node.isSelected() ? false : true);
                            break;
                        case SHOP_CART_MODE_EDIT:
                            node.setSelectedToEdit(node.isSelectedToEdit() ? false : true);
                            break;
                        default:
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    refreshSelectAllButtonState();
                    calculateTotalPrice();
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
        public void bindView(View itemView) {
            mItemNameTextView = (TextView) itemView.findViewById(R.id.shop_cart_name);
            mCurrentPriceTextView = (TextView) itemView.findViewById(R.id.shop_cart_current_price);
            mTaxRateTextView = (TextView) itemView.findViewById(R.id.tax_rate);
            mItemImageView = (ImageView) itemView.findViewById(R.id.shop_cart_image);
            mSelectButton = (IconFontTextView) itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) itemView.findViewById(R.id.shop_cart_select_lay);

            mButtonMinus = (ImageButton) itemView.findViewById(R.id.minus);
            mButtonPlus = (ImageButton) itemView.findViewById(R.id.plus);
            mItemCountTextView = (TextView) itemView.findViewById(R.id.numberText);
            mNumberPicker = itemView.findViewById(R.id.number_picker);
            mSkuDescTextView = (TextView) itemView.findViewById(R.id.cart_item_sku_desc);
        }

        @Override
        public void onBindData(NormalCartItemNode dataNode) {
            MKCartItem item = dataNode.getSource().getMkCartItem();


            // Children of a sale set hide the selector and the quantity picker, because the set is
            // selected and counted on its header row.
            if (dataNode.getParentNode() instanceof SaleSetBlockNode) {
                mSelectLayout.setVisibility(View.INVISIBLE);
                mNumberPicker.setVisibility(View.GONE);
            } else {
                mSelectLayout.setVisibility(View.VISIBLE);
                mNumberPicker.setVisibility(View.VISIBLE);

                NormalCartItemNode node = getData();
                switch (mShopCartMode) {
                    case SHOP_CART_MODE_NORMAL:
                        if (node.isSelected()) {
                            setSelected(mSelectButton, true);
                        } else {
                            setSelected(mSelectButton, false);
                        }
                        break;
                    case SHOP_CART_MODE_EDIT:
                        if (node.isSelectedToEdit()) {
                            setSelected(mSelectButton, true);
                        } else {
                            setSelected(mSelectButton, false);
                        }
                        break;
                    default:
                        throw new RuntimeException("unChecked shop cart mode !!!");
                }
            }


            // When the parent Huangou block has Manjian infos, the label is added only if one of
            // the item's own Manjian infos is found in the parent's list through indexOf, which
            // compares with equals. Without such a parent list, the label is added whenever the
            // item has any Manjian info.
            ShopCartBaseNode parentNode = (ShopCartBaseNode) dataNode.getParentNode();
            List<MKItemDiscountInfo> parentManjianInfos = null;
            if (parentNode != null) {
                if (parentNode instanceof HuangouBlockNode) {
                    parentManjianInfos = ((HuangouBlock) ((HuangouBlockNode) parentNode).getSource()).getmManjianDiscountInfoList();
                } else if (parentNode instanceof  SaleSetBlockNode) {

                }
            }

            boolean hasDifferentManjianInfo = false;
            SpannableStringBuilder nameStringBuilder = new SpannableStringBuilder();
            if (parentManjianInfos != null && parentManjianInfos.size() > 0) {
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
            // The price shown is the item's unit wireless price; the quantity is shown separately
            // in the picker.
            mCurrentPriceTextView.setText("￥" + NumberUtil.getFormatPrice(item.getWireless_price()));
            mSkuDescTextView.setText(item.getSku_snapshot());
            mItemCountTextView.setText(String.valueOf(item.getNumber()));
            // A sale-set child takes the Higo flag and the extra info from the set's package item;
            // other items use their own. The tax rate line shows only when the item is Higo and
            // has extra info.
            boolean isHigo = false;
            HigoExtraInfo higoExtraInfo = null;
            if (getData().getParentNode() != null
                    && getData().getParentNode() instanceof SaleSetBlockNode) {
                MKCartItem huangouSetItem = ((SaleSetBlockNode) getData().getParentNode())
                        .getSource().getmSaleSetPackageItem().getMkCartItem();
                isHigo = huangouSetItem.peekIsHigo() && huangouSetItem.getHigo_extra_info() != null;
                higoExtraInfo = huangouSetItem.getHigo_extra_info();
            } else {
                higoExtraInfo = item.getHigo_extra_info();
                isHigo = item.peekIsHigo() && higoExtraInfo != null;
            }
            if (isHigo) {
                mTaxRateTextView.setVisibility(View.VISIBLE);
                mTaxRateTextView.setText("税率:" + NumberUtil.toPercentage(higoExtraInfo.getTax_rate()));
            } else {
                mTaxRateTextView.setVisibility(View.GONE);
            }

            // The placeholder is set first, so a recycled row never shows the previous item's
            // image while loading or when the icon url is empty.
            mItemImageView.setImageResource(R.drawable.loading_default_img);
            if (!TextUtils.isEmpty(item.getIcon_url())) {
                MKImage.getInstance().
                        getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, mItemImageView);
            }

            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL:
                    if (dataNode.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT:
                    if (dataNode.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default:
                    throw new RuntimeException("unchecked shop cart mode");
            }
            // While a quantity request runs, both buttons are disabled. Otherwise minus is
            // disabled at a count of 1 or less, matching the lower bound in minusItem.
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
        protected boolean showDivider() {
            return getData().getParentNode() == null ||
                    (!(getData().getParentNode() instanceof HuangouBlockNode)
                            && !(getData().getParentNode() instanceof SaleSetBlockNode)
                            && !(getData().getParentNode() instanceof ManjianBlockNode));
        }
    }

    /**
     * Header row of a Huangou block. It holds the select toggle for the whole block, a Manjian
     * line when the block has Manjian infos, the Huangou description, and a button that opens the
     * barter list. Its listeners are set up from bindView, which runs during the base constructor.
     */
    private class HuangouHeaderViewHolder extends ShopCartBaseViewHolder<HuangouBlockNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_header;
        public IconFontTextView mSelectButton;
        public LinearLayout mSelectLayout;
        public TextView mHuangouButton;
        public TextView mHuangouTitle;
        public TextView mManjianTitle;

        public HuangouHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(HuangouBlockNode dataNode) {
            HuangouBlockNode node = getData();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL:
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT:
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default:
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }

            // The Manjian line is hidden for a block without Manjian infos, so
            // getManjianSpanString is only reached with a non-empty list.
            List<MKItemDiscountInfo> manjianInfoList = ((HuangouBlock) node.getSource()).getmManjianDiscountInfoList();
            if (manjianInfoList == null || manjianInfoList.size() == 0) {
                mManjianTitle.setVisibility(View.GONE);
            } else {
                mManjianTitle.setVisibility(View.VISIBLE);
                mManjianTitle.setText(getManjianSpanString(mManjianTitle, manjianInfoList));
            }
            SpannableStringBuilder huangouTitleSpanString = new SpannableStringBuilder();
            huangouTitleSpanString.append(mImageSpanStringBuilder.build(R.drawable.label_barter, "换购:", mHuangouTitle))
                    .append(" ").append(getHuangouString(((HuangouBlock) node.getSource()).getmHuangouDiscountInfoList()));
            mHuangouTitle.setText(huangouTitleSpanString);
        }

        @Override
        public void bindView(View itemView) {
            mSelectButton = (IconFontTextView) itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) itemView.findViewById(R.id.shop_cart_select_lay);
            mHuangouButton = (TextView) itemView.findViewById(R.id.button_huangou);
            mHuangouTitle = (TextView) itemView.findViewById(R.id.huangou_title);
            mManjianTitle = (TextView) itemView.findViewById(R.id.manjian_title);
            initListener();
        }

        /**
         * Reads the consume and extra properties of one activity and formats both as prices into
         * the description. A property that is missing stays null before formatting.
         */
        private String getHuangouString(MKItemMarketActivity marketActivity) {
            String huangouString = null;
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
            consume = consume == null ? null : NumberUtil.getFormatPrice(consume);
            extra = extra == null ? null : NumberUtil.getFormatPrice(extra);
            huangouString = "活动商品购满" + consume + "元,您只需要再加价" + extra + "元,即可换购商品";
            return huangouString;
        }

        /**
         * With exactly one info, the full single-activity description is used. Otherwise the
         * distinct numeric consume values, taken from the first parseable consume property of each
         * info, are sorted ascending and joined: 10000, 5000 and 10000 become 5000 then 10000. A
         * consume value that fails to parse is passed over, and the scan moves on to the next
         * property. An empty info list yields only the closing text.
         */
        private SpannableString getHuangouString(List<MKItemDiscountInfo> discountInfos) {
            SpannableString huangouString = null;
            if (discountInfos.size() == 1) {
                huangouString = new SpannableString(getHuangouString(discountInfos.get(0).getMarket_activity()));
            } else {
                HashSet<Long> consumeSet = new HashSet<Long>();
                String huangouStr = "";
                for (MKItemDiscountInfo info : discountInfos) {
                    MKProperty[] mkProperties = info.getMarket_activity().getProperty_list();
                    for (MKProperty property : mkProperties) {
                        if (property.getName().equals("consume")) {
                            long consume = 0l;
                            try {
                                consume = Long.parseLong(property.getValue());
                            } catch (Exception e) {
                                continue;
                            }
                            consumeSet.add(consume);
                            break;
                        }
                    }
                }
                Long[] consumeArray = new Long[consumeSet.size()];
                consumeArray = consumeSet.toArray(consumeArray);
                Arrays.sort(consumeArray);
                for (int i = 0; i < consumeArray.length; i++) {
                    if (i == 0) {
                        huangouStr = huangouStr + "活动商品购满" + NumberUtil.getFormatPrice(consumeArray[i].longValue()) + "元,";
                    } else {
                        huangouStr = huangouStr + "或" + NumberUtil.getFormatPrice(consumeArray[i].longValue()) + "元,";
                    }
                }
                huangouStr = huangouStr + "即可换购商品";
                huangouString = new SpannableString(huangouStr);
            }
            return huangouString;
        }

        private void initListener() {
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling a block header goes through the block node, and the refresh chain
                    // that follows updates the children's rows and the totals.
                    HuangouBlockNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL:
                            node.setSelected(node.isSelected() ? false : true);
                            break;
                        case SHOP_CART_MODE_EDIT:
                            node.setSelectedToEdit(node.isSelectedToEdit() ? false : true);
                            break;
                        default:
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    refreshSelectAllButtonState();
                    calculateTotalPrice();
                }
            });

            mHuangouButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the block's selected children, converted to MKCartOrder, and shows
                    // a toast if there are none. Otherwise the block's activity uids and the sku
                    // of any current target go to showBarterList, with this node as the hook.
                    HuangouBlockNode node = getData();
                    List<MKItemDiscountInfo> discountInfoList = ((HuangouBlock) node.getSource()).getmHuangouDiscountInfoList();
                    ArrayList<MKCartOrder> chosenList = new ArrayList<MKCartOrder>();
                    new MKOrder();
                    for (int i = 0; i < node.getChildNodeSize(); i++) {
                        NormalCartItemNode normalCartItemNode = (NormalCartItemNode) node.getChildNode(i);
                        if (normalCartItemNode.isSelected()) {
                            CartItemWrap cartItemWrap = normalCartItemNode.getSource();
                            chosenList.add(MKModelTransfer.cartItem_2_mkCartOrder(cartItemWrap.getMkCartItem()));
                        }
                    }

                    if (chosenList.size() == 0) {
                        UIUtil.toast(getActivity(), "您未选择换购活动下的任何商品");
                    } else {
                        ArrayList<String> huangouActivityUidList = new ArrayList<String>();
                        for (MKItemDiscountInfo itemDiscountInfo : discountInfoList) {
                            String s = new String(itemDiscountInfo.getMarket_activity().getActivity_uid());
                            huangouActivityUidList.add(s);
                        }
                        String s;
                        HuangouTragetItemNode targetNode = node.getTargetHuangouItemNode();
                        s = targetNode == null ? null : targetNode.getSource().getMkCartItem().getSku_uid();
                        showBarterList(chosenList, huangouActivityUidList, s, node);
                    }
                }
            });
        }

        @Override
        protected boolean showDivider() {
            return true;
        }
    }

    /**
     * Shows the block price written by the last calculateTotalPrice. Binding after
     * notifyDataSetChanged happens on a later layout pass, so handlers that notify first and
     * recalculate after still show the new price. The cancel button appears only when a target is
     * set.
     */
    private class HuangouFooterViewHolder extends ShopCartBaseViewHolder<HuangouFooterNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_footer;
        TextView mPriceTextView;
        View mCancelButton;

        public HuangouFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(HuangouFooterNode dataNode) {
            mPriceTextView.setText(NumberUtil.getFormatPrice(((HuangouBlockNode) getData().getParentNode()).getBlockPrice()));
            if (((HuangouBlockNode) dataNode.getParentNode()).getTargetHuangouItemNode() != null) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindView(View itemView) {
            mCancelButton = itemView.findViewById(R.id.cancel);
            mPriceTextView = (TextView) itemView.findViewById(R.id.price);
            initListener();
        }

        private void initListener() {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the target through the footer node, then refreshes so its price leaves
                    // both the block price and the sum.
                    getData().removeHuangouTargetItem();
                    mShopCartAdapter.notifyDataSetChanged();
                    refreshSelectAllButtonState();
                    calculateTotalPrice();
                }
            });
        }
    }

    /**
     * Header of a sale set, with its select toggle and quantity picker. The count shown is the
     * package item's number, and the plus and minus buttons change that number through the shared
     * quantity methods.
     */
    private class SaleSetHeaderViewHolder extends ShopCartBaseViewHolder<SaleSetBlockNode> {
        public static final int LAYOUT = R.layout.item_cart_sale_set_header;
        public IconFontTextView mSelectButton;
        public LinearLayout mSelectLayout;
        public TextView mHuangouLabel;
        public ImageButton mButtonPlus;
        public ImageButton mButtonMinus;
        public TextView mItemCountTextView;
        private View mNumberPicker;

        public SaleSetHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(SaleSetBlockNode dataNode) {
            ShopCartBaseNode node = getData();
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL:
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT:
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default:
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }
            mItemCountTextView.setText("" + getData().getSource().getmSaleSetPackageItem().getMkCartItem().getNumber());
        }

        @Override
        public void bindView(View itemView) {
            mButtonMinus = (ImageButton) itemView.findViewById(R.id.minus);
            mButtonPlus = (ImageButton) itemView.findViewById(R.id.plus);
            mItemCountTextView = (TextView) itemView.findViewById(R.id.numberText);
            mNumberPicker = itemView.findViewById(R.id.number_picker);

            mSelectButton = (IconFontTextView) itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) itemView.findViewById(R.id.shop_cart_select_lay);
            mHuangouLabel = (TextView) itemView.findViewById(R.id.label);
            // The label never changes, so it is built once here instead of on every bind.
            mHuangouLabel.setText(mImageSpanStringBuilder.build(R.drawable.label_sale_set, "套装", mHuangouLabel));

            initListener();
        }

        private void initListener() {
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartBaseNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL:
                            node.setSelected(node.isSelected() ? false : true);
                            break;
                        case SHOP_CART_MODE_EDIT:
                            node.setSelectedToEdit(node.isSelectedToEdit() ? false : true);
                            break;
                        default:
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    refreshSelectAllButtonState();
                    calculateTotalPrice();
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
        protected boolean showDivider() {
            return true;
        }
    }

    /**
     * Footer of a sale set showing the package item's wireless price as a single set price, not
     * multiplied by the set count.
     */
    private class SaleSetFooterViewHolder extends ShopCartBaseViewHolder<SaleSetFooterNode> {
        public static final int LAYOUT = R.layout.item_cart_sale_set_footer;
        public TextView mPriceTextView;

        public SaleSetFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(SaleSetFooterNode dataNode) {
            mPriceTextView.setText(NumberUtil.getFormatPrice(getData().getSource().getmSaleSetPackageItem().getMkCartItem().getWireless_price()));
        }

        @Override
        public void bindView(View itemView) {
            mPriceTextView = (TextView) itemView.findViewById(R.id.price);
        }
    }

    /**
     * Row for the chosen Huangou target. Its price is the discount amount, the same value
     * calculateTotalPrice uses, and a null icon url shows the placeholder.
     */
    private class HuangouTargetViewHolder extends ShopCartBaseViewHolder<HuangouTragetItemNode> {
        public static final int LAYOUT = R.layout.item_cart_huangou_target;
        public ImageView imageView;
        public TextView mTitleView;
        public TextView mSkuView;
        public TextView mPriceView;
        public TextView mTaxRate;

        public HuangouTargetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(HuangouTragetItemNode dataNode) {
            String img = dataNode.getSource().getMkCartItem().getIcon_url();
            if (img == null) {
                imageView.setImageResource(R.drawable.loading_default_img);
            } else {
                MKImage.getInstance().
                        getImage(img, MKImage.ImageSize.SIZE_250, imageView);
            }

            MKCartItem item = getData().getSource().getMkCartItem();
            MKItemDiscountInfo discountInfo = getData().getSource().getMkItemDiscountInfo();
            SpannableStringBuilder nameSpanableBuilder = new SpannableStringBuilder();
            nameSpanableBuilder.append(mImageSpanStringBuilder.build(R.drawable.label_barter, "换购:", mTitleView)).
                    append(" ").append(item.getItem_name());


            mTitleView.setText(nameSpanableBuilder);
            mSkuView.setText(item.getSku_snapshot());
            mPriceView.setText("￥" + NumberUtil.getFormatPrice(discountInfo.getDiscount_amount()));
        }

        @Override
        public void bindView(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.image);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mSkuView = (TextView) itemView.findViewById(R.id.sku);
            mPriceView = (TextView) itemView.findViewById(R.id.price);
            mTaxRate = (TextView) itemView.findViewById(R.id.tax_rate);
        }
    }

    /**
     * Header of a Manjian block, with a select toggle for the whole block. The title is built from
     * the block's Manjian infos and left empty when there are none.
     */
    private class ManjianHeaderViewHolder extends ShopCartBaseViewHolder<ManjianBlockNode> {
        public static final int LAYOUT = R.layout.item_cart_manjian_header;
        public IconFontTextView mSelectButton;
        public LinearLayout mSelectLayout;
        public TextView mManjianTitle;

        public ManjianHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(ManjianBlockNode node) {
            switch (mShopCartMode) {
                case SHOP_CART_MODE_NORMAL:
                    if (node.isSelected()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                case SHOP_CART_MODE_EDIT:
                    if (node.isSelectedToEdit()) {
                        setSelected(mSelectButton, true);
                    } else {
                        setSelected(mSelectButton, false);
                    }
                    break;
                default:
                    throw new RuntimeException("unChecked shop cart mode !!!");
            }

            List<MKItemDiscountInfo> manjianInfoList = ((ManjianBlock) node.getSource()).getmManjianInfoList();
            if (manjianInfoList == null || manjianInfoList.size() <= 0) {
                mManjianTitle.setText("");
            } else {
                mManjianTitle.setText(getManjianSpanString(mManjianTitle, manjianInfoList));
            }
        }

        @Override
        public void bindView(View itemView) {
            mSelectButton = (IconFontTextView) itemView.findViewById(R.id.shop_cart_select);
            mSelectLayout = (LinearLayout) itemView.findViewById(R.id.shop_cart_select_lay);
            mManjianTitle = (TextView) itemView.findViewById(R.id.title);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartBaseNode node = getData();
                    switch (mShopCartMode) {
                        case SHOP_CART_MODE_NORMAL:
                            node.setSelected(node.isSelected() ? false : true);
                            break;
                        case SHOP_CART_MODE_EDIT:
                            node.setSelectedToEdit(node.isSelectedToEdit() ? false : true);
                            break;
                        default:
                            throw new RuntimeException("unChecked shop cart mode !!!");
                    }
                    mShopCartAdapter.notifyDataSetChanged();
                    refreshSelectAllButtonState();
                    calculateTotalPrice();
                }
            });
        }

        @Override
        protected boolean showDivider() {
            return true;
        }
    }

    /**
     * Row for one service attached to an item, showing its name and formatted price; totals take
     * service prices from the item, not from these rows.
     */
    private class ServiceViewHolder extends ShopCartBaseViewHolder<ServiceNode> {
        public static final int LAYOUT = R.layout.view_service_in_cart;
        public TextView mServiceDescView;
        public TextView mServicePriceView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(ServiceNode dataNode) {
            mServiceDescView.setText(dataNode.getSource().getService_name());
            mServicePriceView.setText(NumberUtil.getFormatPrice(dataNode.getSource().getService_price()));
        }

        @Override
        public void bindView(View view) {
            mServiceDescView = (TextView) itemView.findViewById(R.id.desc);
            mServicePriceView = (TextView) itemView.findViewById(R.id.price);
        }
    }

    /**
     * Requires a non-empty list, because only the first info is read; both callers check for that.
     * The text is the Manjian label, the threshold in the price colour, the discount when it is
     * not 0, and a gift note when the gift list is non-empty.
     */
    private SpannableStringBuilder getManjianSpanString(TextView textView, List<MKItemDiscountInfo> manjianInfoList) {
        MKItemDiscountInfo manjianInfo = manjianInfoList.get(0);
        long reachPrice = manjianInfo.getConsume();
        long discount = manjianInfo.getDiscount_amount();
        SpannableStringBuilder manjianTitleSpanString = new SpannableStringBuilder();
        manjianTitleSpanString.append(mImageSpanStringBuilder.build(R.drawable.label_manjian, "满减送:", textView)).append(" ").
                append("满").append(SpanStringHelper.buildColorString(getContext(), new SpannableString(NumberUtil.getFormatPrice(reachPrice)), R.color.priceColor, 0)).append("元");
        if (discount != 0) {
            manjianTitleSpanString.append(" 减").append(SpanStringHelper.buildColorString(getContext(), new SpannableString(NumberUtil.getFormatPrice(discount)), R.color.priceColor, 0)).append("元");
        }

        if (manjianInfo.getGift_list() != null && manjianInfo.getGift_list().length > 0) {
            manjianTitleSpanString.append(", 送赠品");
        }
        return manjianTitleSpanString;
    }

    /**
     * Draws the list background and spacing from the node type behind each row: a gap above blocks
     * and standalone items, and a white backing with extra bottom padding under the last row of
     * each run of service rows.
     */
    private class ShopCartDecoration extends RecyclerView.ItemDecoration {

        private int distance = 0;
        private int backgroundColor;
        private int dividerColor;
        private int servicePaddingBotton;
        private int dividerWidth;
        private Paint dividerPaint;
        private Paint serviceBackgroundPaint;


        public ShopCartDecoration(int backgroundColor, int dividerColor, int distance, int dividerWidth, int servicePaddingBottom) {
            this.backgroundColor = backgroundColor;
            this.distance = distance;
            this.dividerWidth = dividerWidth;
            this.dividerColor = dividerColor;
            this.servicePaddingBotton = servicePaddingBottom;

            this.dividerPaint = new Paint();
            this.serviceBackgroundPaint = new Paint();

            dividerPaint.setColor(dividerColor);
            serviceBackgroundPaint.setColor(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Fills the whole canvas with the background colour first, so the gaps left by
            // getItemOffsets show it. Service rows that end a run are then painted white over
            // their decorated bounds, which include the bottom padding.
            c.drawColor(backgroundColor);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (servicePadding(parent, child))
                {
                    c.drawRect(layoutManager.getDecoratedLeft(child),
                            layoutManager.getDecoratedTop(child),
                            layoutManager.getDecoratedRight(child),
                            layoutManager.getDecoratedBottom(child),
                            serviceBackgroundPaint);
                }
                if (hasDividerStart(parent, child)) {
                    c.drawRect(child.getLeft(), child.getTop() - dividerWidth, child.getRight(), child.getBottom(), dividerPaint);
                }
                if (hasDividerEnd(parent, child)) {
                    c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom() + dividerWidth, dividerPaint);
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets add up: a gap above from offsetBeforeStart, and extra bottom padding for the
            // last service row of a run, which onDraw then paints white.
            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;
            if (offsetBeforeStart(parent, view)) {
                top = distance;
            }
            if (hasDividerStart(parent, view)) {
                top += dividerWidth;
            }
            if (hasDividerEnd(parent, view)) {
                bottom = dividerWidth;
            }
            if(servicePadding(parent, view)){
                bottom += servicePaddingBotton;
            }

            outRect.set(left, top, right, bottom);
        }

        private boolean hasDividerStart(RecyclerView parent, View view) {
            return false;
        }

        private boolean hasDividerEnd(RecyclerView parent, View view) {
            return false;
        }

        /**
         * The first adapter position never gets the gap. A normal item inside a Huangou, sale-set
         * or Manjian block sits flush under its header, while a standalone one gets the gap.
         * Headers get it; footers, targets and service rows do not. An unknown node class throws,
         * as it does in the adapter's getItemViewType.
         */
        private boolean offsetBeforeStart(RecyclerView parent, View view) {
            boolean beforeStart = false;
            if (parent.getChildAdapterPosition(view) != 0) {
                ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder) parent.getChildViewHolder(view);
                ShopCartBaseNode dataNode = (ShopCartBaseNode) holder.getData();
                if (dataNode instanceof NormalCartItemNode) {
                    DataNode parentNode = dataNode.getParentNode();
                    if (parentNode != null) {
                        if (parentNode instanceof HuangouBlockNode
                                || parentNode instanceof SaleSetBlockNode
                                || parentNode instanceof ManjianBlockNode) {
                            beforeStart = false;
                        } else {
                            beforeStart = true;
                        }
                    } else {
                        beforeStart = true;
                    }
                } else if (dataNode instanceof HuangouBlockNode) {
                    beforeStart = true;
                } else if (dataNode instanceof HuangouFooterNode) {
                    beforeStart = false;
                } else if (dataNode instanceof ManjianBlockNode) {
                    beforeStart = true;
                } else if (dataNode instanceof SaleSetBlockNode) {
                    beforeStart = true;
                } else if (dataNode instanceof SaleSetFooterNode) {
                    beforeStart = false;
                } else if (dataNode instanceof HuangouTragetItemNode) {
                    beforeStart = false;
                } else if(dataNode instanceof ServiceNode){
                    beforeStart = false;
                }
                else {
                    throw new RuntimeException("unchecked node type!!");
                }
            }
            return beforeStart;
        }

        /**
         * True for a ServiceNode that is last in the visible index or is followed by a non-service
         * row, so a run of service rows gets padding only once, at its end. Example: item,
         * service, service, item pads only the second service.
         */
        private boolean servicePadding(RecyclerView parent, View view){
            boolean paddingBotton = false;
            ShopCartBaseViewHolder holder = (ShopCartBaseViewHolder) parent.getChildViewHolder(view);
            ShopCartBaseNode dataNode = (ShopCartBaseNode) holder.getData();
            if(dataNode instanceof ServiceNode){
                int position = parent.getChildAdapterPosition(view);
                if(position < mShopCartItemVisibleFlatIndex.size() - 1){
                    if(!(mShopCartItemVisibleFlatIndex.get(position + 1) instanceof ServiceNode)){
                        paddingBotton = true;
                    }
                } else {
                    paddingBotton = true;
                }
            }
            return paddingBotton;
        }
    }

}
