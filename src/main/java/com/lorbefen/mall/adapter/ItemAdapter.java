/*
 * Binds each MKItem to a goods row. The picture and corner mark load through MKImage. The row also
 * shows the name, the supply base, the wireless price, the struck-through market price and, when
 * cheaper, a discount in tenths.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/**
 * Single-column product rows of the goods list. The item id is the position in the list, which
 * the list screens use to index their items (the pull-to-refresh header shifts the row position).
 */
public class ItemAdapter extends ListRowAdapter<MKItem, ItemAdapter.ViewHolder> {

    public ItemAdapter(Context context, List<MKItem> list) {
        super(context, list, R.layout.item_goods_list);
    }

    @Override
    protected ViewHolder newHolder() {
        return new ViewHolder();
    }

    @Override
    protected void bind(ViewHolder holder, MKItem mkItem) {
        // Set on every bind. setFlags replaces all of the paint's flags with this one, rather than
        // adding it.
        holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Placeholder first, so a recycled row does not show the previous item's picture while
        // loading; an empty URL leaves only the placeholder.
        holder.image.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(mkItem.getIcon_url()))
            MKImage.getInstance().getImage(mkItem.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.image);
        // Cleared first so a recycled row does not keep the previous item's corner mark.
        holder.corner.setImageBitmap(null);
        if (!TextUtils.isEmpty(mkItem.getCorner_icon_url()))
            MKImage.getInstance().getImage(mkItem.getCorner_icon_url(), MKImage.ImageSize.SIZE_250, holder.corner);

        holder.name.setText(mkItem.getItem_name());
        holder.supplyPlace.setText(mkItem.getSupply_base());
        holder.currentPrice.setText(NumberUtil.getFormatPrice(mkItem.getWireless_price()));
        holder.originPrice.setText("￥" + NumberUtil.getFormatPrice(mkItem.getMarket_price()));

        // Same rule as the grid: a discount shows only when the wireless price is below the
        // market price, as tenths with at least 0.1.
        if (mkItem.getWireless_price() >= mkItem.getMarket_price()) {
            holder.originPrice.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
        } else {
            // With whole-number prices the cast keeps the division from truncating to 0. Example:
            // 6800 against 10000 gives 6.8 before formatting. 5 against 10000 gives 0.005, which
            // the check below raises to 0.1.
            double discount = (double) mkItem.getWireless_price() / mkItem.getMarket_price() * 10;
            if (discount < 0.1) {
                discount = 0.1;
            }
            holder.discount.setText(NumberUtil.getFormatDiscount(discount) + "折");
            // Both views are made visible again because a recycled row may have hidden them.
            holder.originPrice.setVisibility(View.VISIBLE);
            holder.discount.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder {
        @ViewInject(R.id.item_good_image) ImageView image;
        @ViewInject(R.id.corner) ImageView corner;
        @ViewInject(R.id.item_good_name) TextView name;
        @ViewInject(R.id.item_current_price) TextView currentPrice;
        @ViewInject(R.id.item_origin_price) TextView originPrice;
        @ViewInject(R.id.item_discount) TextView discount;
        @ViewInject(R.id.supplyPlace) TextView supplyPlace;
    }
}
