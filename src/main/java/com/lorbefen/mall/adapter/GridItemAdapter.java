/*
 * Shows products in a two-column grid. Each real cell shows the picture, a corner flag, the name,
 * the current price, the original price struck through, and a discount label counted in tenths.
 * The count is rounded up to an even number, so an odd list gets one padding cell that is drawn
 * blank and reported as disabled. The discount label and the original price show only when the
 * current price is below the market price.
 */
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

public class GridItemAdapter extends BaseAdapter {

    private List<MKItem> list;
    private Context context;

    public GridItemAdapter(Context context, List<MKItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * For example, 5 items give (5+1)/2*2 = 6 cells, 4 items give 4, and a null list gives 0.
     */
    @Override
    public int getCount() {
        // 数量补齐为偶数，多出的空位不显示内容
        return list != null ? (list.size() + 1) / 2 * 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below list.size(); the padding position has no item behind it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The padding cell is no item: a tap on it opens nothing.
        return position < list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.current_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.origin_price);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The padding cell clears every view because a recycled cell may still show a product. Its
        // bottom area is made invisible rather than gone, so it keeps its space and the last row
        // keeps an even height.
        if(position >= list.size()){
            convertView.findViewById(R.id.bottomLay).setVisibility(View.INVISIBLE);
            holder.image.setImageBitmap(null);
            holder.flag.setImageBitmap(null);
            holder.title.setText("");
            holder.currentPrice.setText("");
            holder.originPrice.setText("");
            holder.discount.setVisibility(View.INVISIBLE);
        }else{
            convertView.findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
            holder.discount.setVisibility(View.VISIBLE);
            final MKItem mkItem = list.get(position);
            // Shows the placeholder until the load finishes, and keeps it when there is no icon
            // URL.
            holder.image.setImageResource(R.drawable.loading_default_img);
            if(!TextUtils.isEmpty(mkItem.getIcon_url()))
                MKImage.getInstance().getImage(mkItem.getIcon_url(), MKImage.ImageSize.SIZE_560, holder.image);

            // Cleared first so an item without a corner icon does not show the previous item's
            // flag.
            holder.flag.setImageBitmap(null);
            if(!TextUtils.isEmpty(mkItem.getCorner_icon_url()))
                MKImage.getInstance().getImage(mkItem.getCorner_icon_url(), MKImage.ImageSize.SIZE_560, holder.flag);

            holder.title.setText(mkItem.getItem_name());
            holder.currentPrice.setText(NumberUtil.getFormatPrice(mkItem.getWireless_price()));
            holder.originPrice.setText("￥" + NumberUtil.getFormatPrice(mkItem.getMarket_price()));
            // Sets the paint flags of the original price to strike-through, drawing a line through
            // that price.
            holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The prices are divided as doubles. For 3990 over 5990 the ratio is about 0.666, and
            // times ten it shows as about 6.7 折 (depending on getFormatDiscount). A market price
            // of 0 gives Infinity or NaN, and a current price of 0 gives 0; none of these is
            // inside (0,1), so the label is hidden.
            double discount = (double) mkItem.getWireless_price() / mkItem.getMarket_price();
            if (discount > 0 && discount < 1) {  //小于1，大于0的情况下，有折扣
                discount = discount * 10;
                // The shown discount is never below 0.1. For example, a ratio of 0.005 becomes
                // 0.05 and is raised to 0.1.
                if(discount < 0.1){ // 最少要有 1折
                    discount = 0.1;
                }
                holder.discount.setText(NumberUtil.getFormatDiscount(discount) + "折");
                holder.discount.setVisibility(View.VISIBLE);
            } else {
                holder.discount.setVisibility(View.GONE);
            }
            // 利用“无线价”和“原价”判断时候要隐藏
            if (mkItem.getWireless_price() >= mkItem.getMarket_price()) {
                // When the current price is at or above the market price, both the original price
                // and the discount are hidden, whatever the ratio check above decided.
                holder.originPrice.setVisibility(View.GONE);
                holder.discount.setVisibility(View.GONE);
            } else {
                holder.originPrice.setVisibility(View.VISIBLE);
                // The discount is shown again only for a positive current price, which together
                // with a lower market-price check matches the ratio range used above.
                if (mkItem.getWireless_price() > 0) {
                    holder.discount.setVisibility(View.VISIBLE);
                }
            }

        }

        return convertView;
    }

    /**
     * Kept in each cell's tag so a recycled cell reuses its looked-up views.
     */
    private class ViewHolder {
        public ImageView image;
        public ImageView flag;
        public TextView title;
        public TextView currentPrice;
        public TextView originPrice;
        public TextView discount;
    }

}
