package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.HistoryEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/**
 * Rows of the browsing-history screen. In edit mode each row shows a tick box; tapping it toggles
 * the item's selection and posts a HistoryEvent.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<HistoryItem> list;

    public HistoryAdapter(Context context, List<HistoryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_history, null);
            holder = new ViewHolder();
            holder.select = (ImageView) convertView.findViewById(R.id.history_select);
            holder.image = (ImageView) convertView.findViewById(R.id.history_image);
            holder.name = (TextView) convertView.findViewById(R.id.history_name);
            holder.priceInt = (TextView) convertView.findViewById(R.id.price_int);
            holder.pricePoint = (TextView) convertView.findViewById(R.id.price_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HistoryItem item = list.get(position);
        holder.image.setImageResource(R.drawable.loading_default_img);
        MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.image);
        holder.name.setText(item.getItem_name());
        // "12.50" is shown as "12" and ".50".
        String price = NumberUtil.getFormatPrice(item.getPrice());
        int point = price.indexOf('.');
        holder.priceInt.setText(price.substring(0, point));
        holder.pricePoint.setText(price.substring(point));

        holder.select.setVisibility(item.isHistoryAllowEdit() ? View.VISIBLE : View.GONE);
        holder.select.setImageResource(item.isHistorySelect() ? R.drawable.selected : R.drawable.unselect);
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setHistorySelect(!item.isHistorySelect());
                notifyDataSetChanged();
                EventBus.getDefault().post(new HistoryEvent(item.isHistorySelect()));
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView select;
        ImageView image;
        TextView name;
        TextView priceInt;
        TextView pricePoint;
    }
}
