/*
 * Binds HistoryItem rows. The selection state lives on the items, so after a toggle
 * notifyDataSetChanged redraws every visible row from them. Each tap posts a HistoryEvent carrying
 * the item's new state to subscribers of the default EventBus.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.HistoryEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/**
 * Rows of the browsing-history screen. In edit mode each row shows a tick box; tapping it toggles
 * the item's selection and posts a HistoryEvent.
 */
public class HistoryAdapter extends ListRowAdapter<HistoryItem, HistoryAdapter.ViewHolder> {

    public HistoryAdapter(Context context, List<HistoryItem> list) {
        super(context, list, R.layout.item_my_history);
    }

    @Override
    protected ViewHolder newHolder() {
        return new ViewHolder();
    }

    @Override
    protected void bind(ViewHolder holder, final HistoryItem item) {
        // The placeholder is set first so a recycled row does not show the previous item's picture
        // while the new one loads.
        holder.image.setImageResource(R.drawable.loading_default_img);
        MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.image);
        holder.name.setText(item.getItem_name());
        // "12.50" is shown as "12" and ".50".
        String price = NumberUtil.getFormatPrice(item.getPrice());
        // The split needs the formatted price to contain a '.'. substring(point) keeps the dot
        // together with the decimals.
        int point = price.indexOf('.');
        holder.priceInt.setText(price.substring(0, point));
        holder.pricePoint.setText(price.substring(point));

        holder.select.setVisibility(item.isHistoryAllowEdit() ? View.VISIBLE : View.GONE);
        holder.select.setImageResource(item.isHistorySelect() ? R.drawable.selected : R.drawable.unselect);
        // A new listener is set on every bind, capturing the final item, so a recycled tick box
        // toggles the item it now shows.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setHistorySelect(!item.isHistorySelect());
                notifyDataSetChanged();
                // Posted after the flip, so the event carries the new selection state.
                EventBus.getDefault().post(new HistoryEvent(item.isHistorySelect()));
            }
        });
    }

    static class ViewHolder {
        @ViewInject(R.id.history_select) ImageView select;
        @ViewInject(R.id.history_image) ImageView image;
        @ViewInject(R.id.history_name) TextView name;
        @ViewInject(R.id.price_int) TextView priceInt;
        @ViewInject(R.id.price_point) TextView pricePoint;
    }
}
