/*
 * Feeds the home list by turning each HomeItemDTO into a row whose layout and holder class come
 * from HomeAdapterHelper. getItemViewType asks the helper for a type index, and getView uses that
 * index to inflate the layout and build the holder. The holder is kept as the view tag so recycled
 * rows only get new data. The list can be null; getCount then reports no rows.
 */
package com.lorbefen.mall.fragment.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorbefen.mall.fragment.home.holders.HomeHolder;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;

import java.util.List;

/**
 * 首页数据的adapter
 */
public class HomeAdapter extends BaseAdapter {

    private List<HomeItemDTO> data;
    private final Context context;
    private final LayoutInflater inflater;
    private final HomeAdapterHelper helper;

    public HomeAdapter(Context context) {
        this(context, null);
    }

    public HomeAdapter(Context context, List<HomeItemDTO> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // data may be null here; it is replaced later through notifyDataSetChanged(List).
        this.data = data;
        helper = new HomeAdapterHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeHolder holder;
        if (null == convertView) {

            // The type is needed only when inflating, because a recycled view already carries a
            // holder of the right type.
            int type = getItemViewType(position);
            // A style without a holder (-1, ListView's ignored type) shows as an empty row.
            if (type < 0) {
                return new View(context);
            }

            convertView = this.inflater.inflate(helper.getItemLayoutId(type), null);
            // The holder is built from the same type index as the layout, so its class matches the
            // inflated view.
            holder = helper.newHomeHolderInstance(type, context, convertView);
            convertView.setTag(holder);
        } else {
            Log.d(this.getClass().getSimpleName(), convertView.getTag().getClass().getName());
            // A recycled convertView always comes from the branch above, which set a HomeHolder as
            // its tag.
            holder = (HomeHolder) convertView.getTag();
        }
        holder.setData(getItem(position));

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Helper returns -1 for unknown style strings, which ListView takes as a type it doesn't
        // recycle.
        return helper.getItemViewType(getItem(position));

    }

    @Override
    public int getViewTypeCount() {
        return helper.getViewTypeCount();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItem is never reached while data is null.
        if (data == null || data.size() == 0) return 0;
        return data.size();
    }

    /**
     * Swaps in a whole new list by reference and redraws, for example after a fresh download.
     */
    public void notifyDataSetChanged(List<HomeItemDTO> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public HomeItemDTO getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids are stable only while the list is unchanged.
        return i;
    }
}
