/*
 * Keeps its own list of stores: refresh replaces it, loadMore extends it, and each is followed by
 * notifyDataSetChanged. getView recycles rows through a BaseViewHolder subclass kept as the view
 * tag. Each bind gives the holder its store via setData and fills the picture (placeholder first,
 * then MKImage), name, address, service text and hours. The call button's listener is attached
 * once, in initListener, and dials whatever store the holder holds at click time.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of a seller: picture, name, address, service and opening hours, and a call button
 * that opens the dialer with the store's phone.
 */
public class StoreAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter and never reassigned. getData returns this same list, so changes made
     * through it show only after notifyDataSetChanged.
     */
    private final List<MKStore> data;

    public StoreAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    /**
     * Replaces the rows (first page).
     */
    public void refresh(List<MKStore> stores) {
        // The input items are added into data, so later changes to the stores list itself do not
        // reach the adapter.
        data.clear();
        data.addAll(stores);
        notifyDataSetChanged();
    }

    /**
     * Appends a page.
     */
    public void loadMore(List<MKStore> stores) {
        data.addAll(stores);
        notifyDataSetChanged();
    }

    public List<MKStore> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MKStore getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_store, null);
            // The holder's constructor injects the row's views and attaches the call listener,
            // once per inflated row.
            holder = new ViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MKStore store = getItem(position);
        holder.setData(store);
        // Placeholder first, so a recycled row does not show the previous store's picture while
        // the new one loads.
        holder.storeImg.setImageResource(R.drawable.loading_default_img);
        MKImage.getInstance().getImage(store.getImage_url(), MKImage.ImageSize.SIZE_250, holder.storeImg);
        holder.storeName.setText(store.getStore_name());
        holder.storeAddress.setText(store.getAddress());
        holder.storeServiceDesc.setText(store.getService_desc());
        holder.storeServiceTime.setText(store.getService_time());
        return convertView;
    }

    /**
     * A non-static inner class of the adapter. It uses BaseViewHolder's data field for the current
     * store and its context field to start the dialer.
     */
    class ViewHolder extends BaseViewHolder<MKStore> {
        @ViewInject(R.id.storeImg) ImageView storeImg;
        @ViewInject(R.id.storeName) TextView storeName;
        @ViewInject(R.id.storeAddress) TextView storeAddress;
        @ViewInject(R.id.storeCall) View storeCall;
        @ViewInject(R.id.storeServiceDesc) TextView storeServiceDesc;
        @ViewInject(R.id.storeServiceTime) TextView storeServiceTime;

        public ViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void initListener() {
            storeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row's current store, so a recycled row dials the store it shows.
                    if (data != null && !TextUtils.isEmpty(data.getPhone())) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getPhone()));
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
