/*
 * Binds a list of cart items to the product rows of an order screen, one row per item. Each row
 * shows the item's picture, its name (with a gift icon in front for gifts or a price of "0"), its
 * price, its quantity, any added services with their prices, and a SKU description. The list
 * passed to the constructor drives both getCount and getView, and getItem returns null, so callers
 * index that list directly. The four-argument constructor runs the three-argument one first and
 * then sets the auction flag that changes the price label.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class CartOrderAdapter extends BaseAdapter {
	private List<MKCartItem> list = new ArrayList<MKCartItem>();
	private Context context;
	private ViewHolder holder;
    private LayoutInflater mInflater;
    /**
     * When true, auction-type items get a deposit-deducted note after their price; it stays false
     * when the three-argument constructor is used.
     */
    private boolean isAuctionUp;

	public CartOrderAdapter(Context context, List<MKCartItem> list,
							MKItemDiscountInfo[] directDiscountList) {
		// The caller's list is kept by reference, so later changes to it show up in the rows once
		// the adapter is told the data changed.
		this.list = list;
		this.context = context;
        mInflater = LayoutInflater.from(context);

	}

    public CartOrderAdapter(Context context, List<MKCartItem> list,
                            MKItemDiscountInfo[] directDiscountList, boolean isAuctionUp) {
        this(context,list,directDiscountList);
        this.isAuctionUp = isAuctionUp;
    }

    @Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final MKCartItem item = list.get(position);
        // A new holder is made on every call, but on the reuse path it is at once replaced by the
        // one stored in the row's tag, so only freshly inflated rows fill it in.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cart_order_product2, null);
            holder.orderProductTopLine = convertView.findViewById(R.id.order_product_top_line);
            holder.orderProductImage = (ImageView) convertView.findViewById(R.id.order_product_image);
            holder.orderProductName = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.orderProductPrice = (TextView) convertView.findViewById(R.id.order_product_price);
            holder.orderProductNum = (TextView) convertView.findViewById(R.id.order_product_num);
            holder.skuDesc = (TextView) convertView.findViewById(R.id.skuDesc);
            holder.mServiceContainer = (ViewGroup) convertView.findViewById(R.id.service_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 填充数据
        holder.orderProductImage.setImageResource(R.drawable.loading_default_img);
        // Before any load, the picture goes back to the placeholder and the tag is cleared, so a
        // recycled row shows neither the previous item's picture nor its URL. The tag is set again
        // only when the new item has an icon URL.
        holder.orderProductImage.setTag(null);
        holder.orderProductImage.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(item.getIcon_url())) {
            holder.orderProductImage.setTag(item.getIcon_url());
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, holder.orderProductImage);
        }
		// The price is compared as a string, so only the exact text "0" counts as free: a price
		// string such as "0.00" does not get the gift icon unless the item is also a gift.
		if (item.isGift() || item.getWireless_price().equals("0")) {
			// Of the three leading spaces, the first is replaced by the icon span over range 0 to
			// 1, and the other two leave a gap between the icon and the name.
			SpannableString ss = new SpannableString("   " + item.getItem_name());
			// 得到要显示的图片，
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
			// The icon must have bounds, or the ImageSpan has no size to draw; here it is 30dp
			// wide and 13dp high.
			drawable.setBounds(0, 0,  AndroidUtil.dpToPx(30, context),  AndroidUtil.dpToPx(13, context));
			// 需要处理的部分
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
			// 用这个span替换指定的内容
			ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.orderProductName.setText(ss);
		}else{
			holder.orderProductName.setText(item.getItem_name());
		}
        // 价格
        String price = "¥" + NumberUtil.getFormatPrice(item.getWireless_price());
        // An auction item shown with the auction flag on reads as "¥", then the formatted price,
        // then a full-width-bracketed note saying the deposit has been deducted. Every other item
        // shows just "¥" and the price.
        if (item.getItem_type() == MKItem.ITEM_TYPE_AUCTION && isAuctionUp) {
            price += "（已扣除保证金）";
        } else {
            price = String.valueOf(price);
        }
        holder.orderProductPrice.setText(price);

        // 数量
        holder.orderProductNum.setText("×"+item.getNumber());

        // 服务
        holder.mServiceContainer.removeAllViews();
        // The container was emptied just above, so a recycled row drops its previous item's
        // services. With a null or empty service list, it stays empty.
        if (item.getService_list() != null && item.getService_list().size() > 0) {
            for (ItemService itemService : item.getService_list()) {
                // The row is inflated against the container so it gets that container's layout
                // params, but it is not attached until addView below.
                View serviceItem = mInflater.inflate(R.layout.view_service_in_order, holder.mServiceContainer, false);
                ((TextView) serviceItem.findViewById(R.id.desc)).setText(itemService.getService_name());
                ((TextView) serviceItem.findViewById(R.id.price)).setText(NumberUtil.getFormatPrice(itemService.getService_price()));
                holder.mServiceContainer.addView(serviceItem);
            }
        }
		// 顶上的线
		holder.orderProductTopLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The SKU snapshot wins over the item's SKU description. When both are empty, the text is
        // set to "" so a recycled row does not keep the old description.
        String item_sku_desc = item.getSku_snapshot();
        String item_sku_desc1 = item.getItem_sku_desc();
		if (!TextUtils.isEmpty(item_sku_desc)) {
            holder.skuDesc.setText(item_sku_desc);
        }else if (!TextUtils.isEmpty(item_sku_desc1)) {
            holder.skuDesc.setText(item_sku_desc1);
        } else {
            holder.skuDesc.setText("");
        }
		return convertView;
	}

    /**
     * Made when a row is inflated and stored as that row's tag, so later binds skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        public View orderProductTopLine;
        public ImageView orderProductImage;
        public TextView orderProductName;
        public TextView orderProductPrice;
        public TextView orderProductNum;
        public TextView skuDesc;
        public ViewGroup mServiceContainer;
    }
}
