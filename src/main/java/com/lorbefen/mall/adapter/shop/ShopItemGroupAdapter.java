/*
 * Backs a list of a shop's item groups. notifyDataSetChanged(List) fills the rows with group
 * names, and notifyDataSetError switches the whole list to one error row until the next data call.
 * The isError flag drives every BaseAdapter callback, so the count, item, view type and view
 * always agree on which mode is shown.
 */
package com.lorbefen.mall.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.multiple.shop.classify.MKShopItemGroup;
import com.lorbefen.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The item groups of a shop, one row per group; or, after an error, a single error row in their
 * place (1 = the server refused, 2 = no network).
 */
public class ShopItemGroupAdapter extends BaseAdapter {

    private final Context context;
    private final List<MKShopItemGroup> dataSet;
    private boolean isError;
    /**
     * Read only while isError is true: 2 picks the network-failure row, and every other value, 1
     * included, picks the empty-groups row.
     */
    private int errType;

    public ShopItemGroupAdapter(Context context) {
        this.context = context;
        this.dataSet = new ArrayList<>();
    }

    /**
     * Replaces the rows with the given groups and leaves the error state.
     */
    public void notifyDataSetChanged(List<MKShopItemGroup> groups) {
        isError = false;
        dataSet.clear();
        // A null list counts as empty and leaves zero rows rather than failing.
        if (groups != null) {
            dataSet.addAll(groups);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the rows and shows one error row.
     */
    public void notifyDataSetError(int errType) {
        this.errType = errType;
        isError = true;
        dataSet.clear();
        notifyDataSetChanged();
    }

    public boolean isDataSetError() {
        return isError;
    }

    /**
     * Returns the adapter's own list, not a copy; changing it without a notify call leaves the
     * shown rows out of step.
     */
    public List<MKShopItemGroup> getDataSet() {
        return dataSet;
    }

    @Override
    public int getCount() {
        return isError ? 1 : dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // The error row has no item behind it, so callers get null instead of an index error.
        return isError ? null : dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the error layout and 1 the group row; both must stay below the 2 from
        // getViewTypeCount.
        return isError ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isError) {
            // The separate view types mean a recycled convertView here is always an item_error
            // view, never a group row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_error, null);
            }
            ImageView errorImg = (ImageView) convertView.findViewById(R.id.errorImg);
            TextView errorMsg = (TextView) convertView.findViewById(R.id.errorMsg);
            if (errType == 2) {
                errorImg.setImageResource(R.drawable.error_http_img);
                errorMsg.setText("网络连接失败，请检查网络设置");
            } else {
                errorImg.setImageResource(R.drawable.img_no_lottery_history);
                errorMsg.setText("暂无店铺分组，点击重试");
            }
        } else {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_shop_item_group, null);
            }
            TextView itemGroupName = (TextView) convertView.findViewById(R.id.itemGroupName);
            itemGroupName.setText(dataSet.get(position).getGroup_name());
        }
        return convertView;
    }
}
