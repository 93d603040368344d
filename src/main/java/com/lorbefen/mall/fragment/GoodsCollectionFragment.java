/*
 * Shows the user's collected goods in a pull-to-refresh list with paged loading and batch deletion
 * in edit mode. Each MKItem is wrapped in an ItemWrap holding a per-row selection flag, and the
 * adapter and holders read the shared mGoods list directly. A fetch sets isProcessing while it
 * runs, and delete refuses to start while that flag is set. Every request outcome ends in
 * onEndRequest, which clears the flag, redraws the list and reports the all-selected state to
 * mListener.
 */
package com.lorbefen.mall.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通宝贝收藏界面
 */
public class GoodsCollectionFragment extends CollectionFragment {

    /**
     * The layout is inflated in onCreateView before the annotated views below are injected from
     * it.
     */
    private static final int LAYOUT = R.layout.fragment_collection;
    /**
     * Registered as the list's empty view, so it replaces the list whenever mGoods has no rows.
     */
    @ViewInject(R.id.empty_layout)
    View mEmptyView;

    @ViewInject(R.id.listView)
    PullToRefreshListView mListView;

    @ViewInject(R.id.progressBar)
    View mProgressBar;

    /**
     * Holds the empty-list message, the server's failure message or the network error text,
     * depending on how the last fetch ended.
     */
    @ViewInject(R.id.empty_hint)
    TextView mEmptyHint;

    /**
     * The single backing list; the adapter counts and indexes into it, and its size is the paging
     * offset for the next load.
     */
    private List<ItemWrap> mGoods = new ArrayList<>();
    private Adapter mAdapter;

    /**
     * Set only by fetchGoods and cleared in onEndRequest. It makes a second pull while a request
     * runs a no-op and makes delete refuse with a toast.
     */
    private boolean isProcessing = false;

    /**
     * Views must be injected before initView, which uses them. The progress bar stays visible
     * until the first fetch reaches onEndRequest.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT, container, false);
        InjectUtils.injectViews(this, view);
        initView(view);
        mProgressBar.setVisibility(View.VISIBLE);
        fetchGoods(false);
        return view;
    }

    /**
     * Mode BOTH enables pull-down, which reloads from offset 0, and pull-up, which appends the
     * next page.
     */
    private void initView(View view) {
        mListView.setEmptyView(mEmptyView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchGoods(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchGoods(true);
            }
        });
    }

    /**
     * The flag is not stored here; redrawing makes each row rebind and read isEditState() to show
     * or hide its selection control.
     */
    @Override
    public void onEditStateChange(boolean isEdit) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void selectAll() {
        for (ItemWrap itemWrap : mGoods) {
            itemWrap.setIsSelectedToEdit(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        for (ItemWrap itemWrap : mGoods) {
            itemWrap.setIsSelectedToEdit(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles between all selected and none, then tells mListener the new state. For example, with
     * 3 rows of which 2 are selected, it selects all and reports true. An empty list returns at
     * once and reports nothing.
     */
    @Override
    public void changeSelectedAllState() {
        if (mGoods.size() == 0) {
            return;
        }
        boolean isAllSelected = isAllSelected();
        if (isAllSelected) {
            deselectAll();
            if (mListener != null) {
                mListener.onAllSelectedStateChange(false);
            }
        } else {
            selectAll();
            if (mListener != null) {
                mListener.onAllSelectedStateChange(true);
            }
        }
    }

    /**
     * 删除选中的收藏
     */
    @Override
    public void deleteSelected() {
        if (isProcessing) {
            UIUtil.toast(getActivity(), "请稍后");

            return;
        }
        // Gathers the item uids of every row flagged for editing, in list order.
        List<String> selectedIds = new ArrayList<>();
        for (ItemWrap itemWrap : mGoods) {
            if (itemWrap.isSelectedToEdit()) {
                selectedIds.add(itemWrap.getItem().getItem_uid());
            }
        }
        if (selectedIds.size() == 0) {
            UIUtil.toast(getActivity(), "您未选择任何商品");
            return;
        }
        String[] ids = new String[selectedIds.size()];
        ids = selectedIds.toArray(ids);
        MKItemCenter.deleteCollect(ids, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                // The index advances only when a row is kept, because remove shifts later rows
                // down. For example, flags [T, T, F] remove index 0 twice and end with one
                // unselected row.
                int i = 0;
                while (i < mGoods.size()) {
                    if (mGoods.get(i).isSelectedToEdit()) {
                        mGoods.remove(i);
                    } else {
                        i++;
                    }
                }
                onEndRequest();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // The rows and their selection flags are kept on failure, so the same delete can
                // be retried.
                UIUtil.toast(getActivity(), mkBaseObject.getMsg());
                onEndRequest();
            }

            @Override
            public void onError() {
                UIUtil.toast(getActivity(), "网络异常,请重试");
                onEndRequest();
            }
        });
    }

    /**
     * 获取收藏列表
     *
     * @param append 是否是加载更多
     */
    private void fetchGoods(final boolean append) {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        int offset = 0;
        // Pages are 15 items. For example, with 30 rows loaded, a pull-up requests offset 30 and
        // size 15, while a pull-down always requests offset 0.
        int size = 15;
        if (append) {
            offset = mGoods.size();
        }
        MKUserCenter.getCollectionList(offset, size, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKItemListResponse mkItemListResponse = (MKItemListResponse) mkBaseObject;
                mListView.onRefreshComplete();
                // The old rows are cleared only once a refresh succeeds, so a failed refresh keeps
                // what was shown. New wraps start unselected, so a refresh also drops all
                // selections.
                if (!append) {
                    mGoods.clear();
                }
                MKItem[] item_list = mkItemListResponse.getData().getItem_list();
                for (MKItem mkItem : item_list) {
                    ItemWrap itemWrap = new ItemWrap(mkItem);
                    mGoods.add(itemWrap);
                }
                // The hint is set only when the list ends up empty, since the empty view is the
                // only place it appears.
                if (mGoods.size() == 0) {
                    mEmptyHint.setText("还没有收藏的商品哦");
                }
                onEndRequest();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                mEmptyHint.setText(mkBaseObject.getMsg());
                onEndRequest();
            }

            @Override
            public void onError() {
                mEmptyHint.setText("网络异常,请重试");
                onEndRequest();
            }
        });
    }

    /**
     * An empty list counts as not all selected; otherwise the check stops at the first unselected
     * row.
     */
    @Override
    public boolean isAllSelected() {
        if (mGoods.size() == 0) {
            return false;
        }
        boolean isAllSelected = true;
        for (ItemWrap itemWrap : mGoods) {
            if (!itemWrap.isSelectedToEdit()) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

    private void onInternalSelectedStateChange() {
        if (mListener != null) {
            mListener.onAllSelectedStateChange(isAllSelected());
        }
    }

    /**
     * The shared end of every fetch and delete outcome. Redrawing before reporting the selection
     * state keeps the rows and the listener's all-selected control in step.
     */
    private void onEndRequest() {
        isProcessing = false;
        mProgressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        onInternalSelectedStateChange();
        mListView.onRefreshComplete();
    }

    /**
     * getItemId returns 0 for every row, so rows have no stable ids.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGoods.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row reuses the Holder that its constructor stored in the view's tag; only a
         * new row inflates its layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View itemView;
            if (null == convertView) {
                holder = new Holder(parent);
                itemView = holder.getItemView();
            } else {
                itemView = convertView;
                holder = (Holder) itemView.getTag();
            }
            holder.bindData(mGoods.get(position));
            return itemView;
        }
    }

    private class Holder {
        /**
         * The constructor inflates the same layout id directly rather than through this constant.
         */
        public static final int LAYOUT = R.layout.item_collection_goods;
        @ViewInject(R.id.select_button)
        private CheckButton mCheckButton;
        @ViewInject(R.id.image)
        private ImageView mImageView;
        @ViewInject(R.id.conner_mark)
        private ImageView mConnerMarkView;
        @ViewInject(R.id.name)
        private TextView mNameView;
        @ViewInject(R.id.price)
        private TextView mPriceView;
        @ViewInject(R.id.discount_rate)
        private TextView mDiscountRateView;
        @ViewInject(R.id.price_origin)
        private TextView mOriginPriceView;
        protected View itemView;
        @ViewInject(R.id.select_lay)
        private View mSelectView;
        /**
         * The row currently bound. Click handlers read it when clicked, so a recycled view acts on
         * the item it shows at that moment.
         */
        private ItemWrap item;

        public Holder(ViewGroup parent) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_goods, parent, false);
            itemView.setTag(this);
            InjectUtils.injectViews(this, itemView);
            // Strikes through the market price so it reads as the original price next to the
            // wireless price.
            mOriginPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the bound row's flag, then reports the new all-selected state and
                    // redraws so the check button reflects it.
                    item.setIsSelectedToEdit(!item.isSelectedToEdit());
                    onInternalSelectedStateChange();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * The discount is the wireless price over the market price, computed in float. For
         * example, 8000 over 10000 gives 0.8, which becomes 8.0 before formatting with 折. A market
         * price of 0 does not throw but yields infinity or NaN for the formatter.
         */
        public void bindData(ItemWrap itemWrap) {
            this.item = itemWrap;
            MKItem item = itemWrap.getItem();
            long market_price = item.getMarket_price();
            long wireless_price = item.getWireless_price();
            float discount_rate = wireless_price;
            discount_rate = discount_rate / market_price;
            // Both images are reset before the asynchronous load, so a recycled row does not keep
            // the previous item's picture. The corner mark stays transparent when the item has no
            // corner icon url.
            mImageView.setImageResource(R.drawable.loading_default_img);
            mConnerMarkView.setImageResource(R.drawable.transparent);
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, mImageView);
            if (!TextUtils.isEmpty(item.getCorner_icon_url())) {
                MKImage.getInstance().getImage(item.getCorner_icon_url(), MKImage.ImageSize.SIZE_250, mConnerMarkView);
            }
            mNameView.setText(item.getItem_name());
            mOriginPriceView.setText("￥" + NumberUtil.getFormatPrice(market_price));
            mPriceView.setText(NumberUtil.getFormatPrice(item.getWireless_price()));
            mDiscountRateView.setText(NumberUtil.getFormatDiscount(discount_rate * 10.0) + "折");
            mCheckButton.check(itemWrap.isSelectedToEdit());
            // The selection control appears only while the collection is in edit state.
            mSelectView.setVisibility(isEditState() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(getActivity(), Holder.this.item.getItem().getItem_uid());
                }
            });
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Pairs one collected MKItem with a selection flag that starts false; each fetch creates new
     * wraps.
     */
    private static class ItemWrap {
        MKItem item;

        public ItemWrap(MKItem item) {
            this.item = item;
        }

        public MKItem getItem() {
            return item;
        }

        public void setItem(MKItem item) {
            this.item = item;
        }

        private boolean isSelectedToEdit = false;

        public boolean isSelectedToEdit() {
            return isSelectedToEdit;
        }

        public void setIsSelectedToEdit(boolean isSelectedToEdit) {
            this.isSelectedToEdit = isSelectedToEdit;
        }
    }
}
