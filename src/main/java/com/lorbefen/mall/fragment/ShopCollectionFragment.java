/*
 * Shows the user's collected shops as a paged list with an edit mode in which shops can be
 * selected and removed from the collection. It fills the hooks of ItemCollectionFragment:
 * onFetchData loads pages of 15 through MKShopCenter, and the select, delete and isAllSelected
 * methods work on the same list. That list, mShops, wraps each shop in a ShopWrap carrying its
 * selection flag, and the inner Adapter draws rows straight from it. Each network callback updates
 * the list or the hint first and then calls onEndRequest.
 */
package com.lorbefen.mall.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.multiple.shop.MKShopCenter;
import com.brilelia.lib.multiple.shop.MKShopCollectionListResponse;
import com.brilelia.lib.multiple.shop.detail.MKShopDetail;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCollectionFragment extends ItemCollectionFragment {

    /**
     * The one backing list, in server order with later pages appended, read by the adapter, the
     * selection methods and the delete reply.
     */
    List<ShopWrap> mShops = new ArrayList();

    Adapter mAdapter = new Adapter();

    @Override
    protected void onFetchData(final boolean append) {
        // A refresh starts at offset 0, while appending starts after what is loaded; with 30 shops
        // shown, the next request asks for 15 from offset 30.
        int skip = 0;
        if (append) {
            skip = mShops.size();
        }
        MKShopCenter.getShopCollectionList(skip, 15, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKShopCollectionListResponse response = (MKShopCollectionListResponse) mkBaseObject;
                // Clearing happens only on success, so after a failed refresh the old rows stay
                // visible.
                if (!append) {
                    mShops.clear();
                }
                for (MKShopDetail mkShopDetail : response.getData().getShop_list()) {
                    mShops.add(new ShopWrap(mkShopDetail));
                }
                // The empty hint is set only when nothing is left after merging the reply.
                if (mShops.size() == 0) {
                    setEmptyHint("您没有收藏的店铺哦");
                }
                onEndRequest();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // On failure the list is left as it was and the server message becomes the empty
                // hint.
                setEmptyHint(mkBaseObject.getMsg());
                onEndRequest();
            }

            @Override
            public void onError() {
                setEmptyHint("网络异常,请重试");
                onEndRequest();
            }
        });
    }

    @Override
    protected int getItemSize() {
        return mShops.size();
    }

    @Override
    protected BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onSelectAll() {
        for (ShopWrap shopWrap : mShops) {
            shopWrap.setIsSelectedToEdit(true);
        }
    }

    @Override
    protected void onDeselectAll() {
        for (ShopWrap shopWrap : mShops) {
            shopWrap.setIsSelectedToEdit(false);
        }
    }

    @Override
    protected void onDeletedSelected() {
        // Gathers the shop ids of every selected wrap in list order.
        List<String> deleteIds = new ArrayList();
        for (ShopWrap itemWrap : mShops) {
            if (itemWrap.isSelectedToEdit()) {
                deleteIds.add(itemWrap.getItem().getShop_id());
            }
        }
        // With nothing selected, the user is told so and no request is sent.
        if (deleteIds.size() == 0) {
            UIUtil.toast(getActivity(), "您未选择任何商品");
        } else {
            MKShopCenter.cancelCollectShop(deleteIds, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    // Removes the entries still selected when the reply arrives; the index
                    // advances only when nothing was removed, so the entry that shifts into slot i
                    // is not skipped.
                    for (int i = 0; i < mShops.size(); ) {
                        if (mShops.get(i).isSelectedToEdit()) {
                            mShops.remove(i);
                        } else {
                            i++;
                        }
                    }
                    onEndRequest();
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    // On failure the list and the selection are kept, so the user can retry the
                    // delete.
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
    }

    @Override
    public boolean isAllSelected() {
        // An empty list never counts as all selected.
        if (mShops.size() == 0) {
            return false;
        }
        boolean ret = true;
        for (ShopWrap itemWrap : mShops) {
            if (!itemWrap.isSelectedToEdit()) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Reads mShops live, so any change to the list shows after the next notifyDataSetChanged.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShops.size();
        }

        @Override
        public Object getItem(int position) {
            return mShops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new Holder stores itself as the tag of the view it inflates, so the tag lookup
            // below works for fresh and recycled rows alike.
            if (convertView == null) {
                Holder holder = new Holder(parent);
                convertView = holder.getItemView();
            }
            Holder holder = (Holder) convertView.getTag();
            holder.bindData(mShops.get(position));
            return convertView;
        }
    }

    /**
     * One per row view; bindData replaces item on each bind, so both click listeners act on the
     * shop shown now, not the one shown when the row was created.
     */
    private class Holder {

        public static final int LAYOUT = R.layout.item_collection_shop;

        protected View itemView;

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        @ViewInject(R.id.select_lay)
        private View mSelectView;

        @ViewInject(R.id.select_button)
        private CheckButton mCheckButton;

        @ViewInject(R.id.image)
        private ImageView mImageView;

        @ViewInject(R.id.name)
        private TextView nameView;

        private ShopWrap item;

        public Holder(ViewGroup parent) {
            // Inflating with the parent but without attaching gives the row the list's layout
            // params.
            itemView = LayoutInflater.from(parent.getContext()).inflate(LAYOUT, parent, false);
            itemView.setTag(this);
            // mSelectView is first read after this call, so the views must be injected before the
            // listeners are set.
            InjectUtils.injectViews(this, itemView);
            mSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, tells the base fragment the selection changed and redraws
                    // every row so the check marks match.
                    item.setIsSelectedToEdit(!item.isSelectedToEdit());
                    onInternalSelectedStateChange();
                    getAdapter().notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for the shop bound to this row at the time of the
                    // click.
                    ShopDetailActivity.start(ShopCollectionFragment.this,item.getItem().getShop_id());
                }
            });
        }

        public void bindData(ShopWrap shopWrap) {
            item = shopWrap;
            MKShopDetail mkShopDetail = shopWrap.getItem();
            // 图片
            mImageView.setImageResource(R.drawable.loading_default_img);
            MKImage.getInstance().getImage(mkShopDetail.getIcon_url(), MKImage.ImageSize.SIZE_250, mImageView);
            // 店铺名
            nameView.setText(mkShopDetail.getShop_name());

            // selected button
            mCheckButton.check(item.isSelectedToEdit());
            // The selection area appears only while the fragment is in edit state.
            mSelectView.setVisibility(isEditState() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pairs a shop with its edit selection; every wrap starts unselected, including those rebuilt
     * after a refresh.
     */
    private class ShopWrap {
        private MKShopDetail item;

        private boolean isSelectedToEdit = false;

        public ShopWrap(MKShopDetail collection) {
            this.item = collection;
        }

        public MKShopDetail getItem() {
            return item;
        }

        public void setItem(MKShopDetail item) {
            this.item = item;
        }

        public boolean isSelectedToEdit() {
            return isSelectedToEdit;
        }

        public void setIsSelectedToEdit(boolean isSelectedToEdit) {
            this.isSelectedToEdit = isSelectedToEdit;
        }
    }
}
