package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/**
 * Single-column product rows of the goods list. The item id is the position in the list, which
 * the list screens use to index their items (the pull-to-refresh header shifts the row position).
 */
public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<MKItem> list;

    public ItemAdapter(Context context, List<MKItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_good_image);
            holder.corner = (ImageView) convertView.findViewById(R.id.corner);
            holder.name = (TextView) convertView.findViewById(R.id.item_good_name);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.item_current_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.item_origin_price);
            holder.discount = (TextView) convertView.findViewById(R.id.item_discount);
            holder.supplyPlace = (TextView) convertView.findViewById(R.id.supplyPlace);
            holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MKItem mkItem = list.get(position);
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
            double discount = (double) mkItem.getWireless_price() / mkItem.getMarket_price() * 10;
            if (discount < 0.1) {
                discount = 0.1;
            }
            holder.discount.setText(NumberUtil.getFormatDiscount(discount) + "折");
            holder.originPrice.setVisibility(View.VISIBLE);
            holder.discount.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        ImageView corner;
        TextView name;
        TextView currentPrice;
        TextView originPrice;
        TextView discount;
        TextView supplyPlace;
    }
}
