/*
 * A dialog fragment that lists the swap (barter) items available for a cart and lets the user pick
 * one. newInstance packs the cart orders, activity ids and already chosen sku into arguments.
 * onCreateView injects the views, and initViews wires the buttons and requests the barter list.
 * The response is flattened into UIData rows, only from BarterTool activities, with at most one
 * row selected at a time. Confirm posts a CartAddBarterItemEvent carrying the selected item, its
 * discount info and the hook, then closes by removing the fragment and hiding the host's mask
 * view.
 */
package com.lorbefen.mall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketActivity;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartBarterItemListResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.BaseViewHolder;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.CartAddBarterItemEvent;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class BarterListFragment extends PopupDialog {

    @ViewInject(R.id.close)
    private ImageView close;
    @ViewInject(R.id.huangou_num)
    private TextView mHuangouNum;
    @ViewInject(R.id.confirm)
    private TextView mConfirmButton;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * 购物车中可进行换购的购物车列表
     */
    public static final String KEY_CHOSEN_LIST = "chosen_list";
    /**
     * 购物车中可进行换购的选中的活动id集合
     */
    public static final String KEY_ACTIVITY_UID_LIST = "activity_uid_list";
    /**
     * 已选中的商品sku
     */
    public static final String KEY_CHOSEN_ITEM_SKU = "chosen_item_sku";

    /**
     * The sku goes in through putSerializable and comes out through getString in initViews, which
     * works because the value is a String.
     */
    public static BarterListFragment newInstance(ArrayList<MKCartOrder> cartList, ArrayList<String> activityUidList, String chosenItemSku) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CHOSEN_LIST, cartList);
        args.putSerializable(KEY_ACTIVITY_UID_LIST, activityUidList);
        args.putSerializable(KEY_CHOSEN_ITEM_SKU, chosenItemSku);
        BarterListFragment fragment = new BarterListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is not used; the layout comes from provideLayoutId.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(provideLayoutId(), container, false);
        // Injection must come before initViews, because the @ViewInject fields are null until
        // then.
        InjectUtils.injectViews(this, view);
        initViews();
        return view;
    }

    protected void initViews() {

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss lets the close succeed even after the activity has saved
                // its state.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out)
                        .remove(BarterListFragment.this)
                        .commitAllowingStateLoss();
                // Requires the host activity to have a view with id mask, or this throws a
                // NullPointerException.
                getActivity().findViewById(R.id.mask).setVisibility(View.GONE);
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIData uiData = getSelectedData();
                // With nothing selected, no event is posted, but the dialog still closes.
                if (uiData != null) {
                    EventBus.getDefault().post(new CartAddBarterItemEvent(uiData.marketItem, uiData.info,mHook));
                }
                close.performClick();
            }
        });

        Bundle bundle = getArguments();
        ArrayList<MKCartOrder> cartList = (ArrayList<MKCartOrder>) bundle.getSerializable(KEY_CHOSEN_LIST);
        ArrayList<String> activityUidList = (ArrayList<String>) bundle.getSerializable(KEY_ACTIVITY_UID_LIST);

        // Must be set before initData, because onSuccess compares each row's sku against it.
        chosenItemSku = bundle.getString(KEY_CHOSEN_ITEM_SKU);
        initData(cartList, activityUidList);
    }

    /**
     * Returns the first selected row; select() keeps at most one row selected, so that row is the
     * selection.
     */
    private UIData getSelectedData(){
        for (UIData data : mList){
            if (data.isSelected){
                return data;
            }
        }
        return null;
    }

    /**
     * Opaque value, passed unchanged into CartAddBarterItemEvent.
     */
    private Object mHook;

    public void setHook(Object hook) {
        mHook = hook;
    }

    List<UIData> mList = new ArrayList<>();
    class UIData{
        MKItemMarketItem marketItem;
        boolean isSelected;
        MKItemDiscountInfo info;
        public UIData(MKItemMarketItem marketItem,boolean isSelected,MKItemDiscountInfo info){
            this.marketItem = marketItem;
            this.isSelected = isSelected;
            this.info = info;
        }
    }
    private String chosenItemSku;

    /**
     * The counter is either 1/1 or 0/1, because only one swap item can be chosen.
     */
    private void refreshSelectedInfo(){
        UIData selected = getSelectedData();
        if (selected != null){
            mHuangouNum.setText("已换购1/1件");
        }else {
            mHuangouNum.setText("已换购0/1件");
        }
    }

    private List<MKItemDiscountInfo> discountInfoList;

    private void initData(ArrayList<MKCartOrder> cartList, ArrayList<String> activityUidList) {

        MKCartCenter.getCartBarterItemList(cartList, activityUidList, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKCartBarterItemListResponse response = (MKCartBarterItemListResponse) baseObject;
                discountInfoList = response.getData().getDiscount_info_list();
                List<UIData> mListTemp = new ArrayList<>();
                for (MKItemDiscountInfo info : discountInfoList) {
                    MKItemMarketActivity marketActivity = info.getMarket_activity();
                    // Skips discount entries with no market activity or whose tool code is not
                    // BarterTool.
                    if (marketActivity == null || !"BarterTool".equals(marketActivity.getTool_code())) {
                        continue;
                    }
                    List<MKItemMarketItem> marketItems = marketActivity.getTarget_item_list();
                    for (MKItemMarketItem marketItem : marketItems) {
                        // The item's sku uid is the receiver of equals, so a null chosenItemSku
                        // marks no row. For example, chosen sku "A" and items A and B give A
                        // selected and B not.
                        mListTemp.add(new UIData(marketItem,marketItem.item_sku_uid.equals(chosenItemSku),info));
                    }
                }
                // The freshly built list replaces mList and backs a new adapter, so
                // getSelectedData and the adapter read the same rows.
                mList = mListTemp;
                listView.setAdapter(new BarterAdapter(mList));
                refreshSelectedInfo();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // A closed dialog has no screen to tell.
                if (isAdded()) {
                    UIUtil.toast(getActivity(), baseObject.getMsg());
                }
                // Still refreshes, so the counter shows 0/1 after a failed load.
                refreshSelectedInfo();
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    UIUtil.toast(getActivity(), getString(R.string.http_error));
                }
                refreshSelectedInfo();
            }
        });
    }

    class BarterAdapter extends BaseAdapter {

        private final List<UIData> list;

        public BarterAdapter(List<UIData> list) {
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and tags a holder only for new rows; recycled views reuse the holder in
            // their tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_barter_item, null);
                holder = new ViewHolder(getActivity(), convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setData(getItem(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UIData getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row returns 0.
            return 0;
        }

        /**
         * Clears every row before selecting one, so exactly one row is selected afterwards. It
         * then redraws the list and updates the counter.
         */
        private void select(UIData data){
            for (UIData data1 : list){
                data1.isSelected = false;
            }

            data.isSelected = true;
            notifyDataSetChanged();
            refreshSelectedInfo();
        }
    }

    class ViewHolder extends BaseViewHolder<UIData> {
        @ViewInject(R.id.item)
        View itemView;
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.sku)
        TextView sku;
        @ViewInject(R.id.price)
        TextView price;
        @ViewInject(R.id.barterTag)
        ImageView barterTag;
        @ViewInject(R.id.shadow)
        View shadow;

        public ViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void setData(UIData data) {
            super.setData(data);
            MKItemMarketItem marketItem = data.marketItem;
            MKImage.getInstance().getImage(marketItem.getIcon_url(), MKImage.ImageSize.SIZE_250, img);
            name.setText(marketItem.getItem_name());
            sku.setText(marketItem.getSku_snapshot());
            // The price shown is the discount amount of the row's activity, not the item's list
            // price.
            price.setText("￥" + NumberUtil.getFormatPrice(data.info.discount_amount));
            barterTag.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
            // The activated state comes from peekAvailable(), but the click check below reads
            // is_available.
            itemView.setActivated(data.info.peekAvailable());
        }

        @Override
        protected void initListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows with is_available equal to 1 can be selected; any other value
                    // shows a toast saying the swap requirement is not met.
                    if (data.info.is_available == 1) {
                        ((BarterAdapter) listView.getAdapter()).select(data);
                    } else {
                        com.brilelia.lib.utils.UIUtil.toast(context,"未满足换购要求!");
                    }
                }
            });
        }
    }

    protected int provideLayoutId() {
        return R.layout.fragment_barter_list;
    }

}
