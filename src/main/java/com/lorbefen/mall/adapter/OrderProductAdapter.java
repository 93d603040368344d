/*
 * Shows the products of one order as rows in a list, flattening bundled items so that each
 * component gets its own row. The constructor runs unPackage once and stores the result as
 * OrderItemWrap rows; getView then binds each row from its wrap. Each row shows the item's name
 * (with a gift icon when it is free), its image, its attribute text, its quantity, its price and a
 * refund-status label. When expansion is allowed and there are more than two rows, a shared
 * isCurrentExpand flag decides between showing every row and collapsing to the first two with a
 * "view all" bar. Tapping that bar flips the flag and redraws the list, and tapping a row passes
 * its item to the optional ItemOnClick.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.RefundFragmentActivity;
import com.lorbefen.mall.activity.RefundServiceChooseActivity;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter extends BaseAdapter {

    /**
     * Flattened rows built by unPackage; getCount, getItem and every position in getView index
     * this array, not rawList.
     */
    private OrderItemWrap[] list;
    /**
     * The array as it was passed in, before bundles are flattened.
     */
    private MKOrder.OrderItem[] rawList;

    private Context context;
    private ItemOnClick itemOnClick;

    /**
     * True when every row is shown. It is only read when isAllowExpand is set and there are more
     * than two rows, and tapping the expand bar in getView flips it.
     */
    private boolean isCurrentExpand = false;
    private boolean isAllowExpand = false;
    /**
     * When true, the last row hides both of its bottom lines instead of showing the long one.
     */
    private boolean isHideLine = false;
    private MKOrder order;

    private boolean isDetailActivity = false;

    public boolean isDetailActivity() {
        return isDetailActivity;
    }

    /**
     * Stored only; getView does not read this flag.
     */
    public void setIsDetailActivity(boolean isDetailActivity) {
        this.isDetailActivity = isDetailActivity;
    }

    /**
     * Receives the row's inner item, so a bundle component is passed itself and not its parent
     * bundle item.
     */
    public interface ItemOnClick {
        void onClick(MKOrder.OrderItem orderItem);
    }

    /**
     * getView reads this on every bind, so a change shows only once the list redraws.
     */
    public void setAllowExpand(boolean isAllowExpand) {
        this.isAllowExpand = isAllowExpand;
    }

    public boolean isCurrentExpand() {
        return isCurrentExpand;
    }

    public void setCurrentExpand(boolean isCurrentExpand) {
        this.isCurrentExpand = isCurrentExpand;
    }

    public void setIsHideLine(boolean isHideLine) {
        this.isHideLine = isHideLine;
    }

    /**
     * Flattening happens only at construction, so the rows reflect the array's contents at this
     * moment. Without a callback, row clicks do nothing.
     */
    public OrderProductAdapter(Context context, MKOrder.OrderItem[] list) {
        rawList = list;
        List<OrderItemWrap> unPackagedList = unPackage(rawList);
        this.list = unPackagedList.toArray(new OrderItemWrap[unPackagedList.size()]);
        this.context = context;
    }

    /**
     * Same as the other constructor, but row clicks are forwarded to itemOnClick.
     */
    public OrderProductAdapter(Context context, MKOrder.OrderItem[] list, ItemOnClick itemOnClick) {
        rawList = list;
        List<OrderItemWrap> unPackagedList = unPackage(rawList);
        this.list = unPackagedList.toArray(new OrderItemWrap[unPackagedList.size()]);
        this.itemOnClick = itemOnClick;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts flattened rows, so one bundle can add several rows.
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView carries its ViewHolder in its tag, so the child views are looked
        // up only once per inflated row.
        ViewHolder holder = null;
        OrderItemWrap orderItemWrap = list[position];
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_product, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.imgView = (ImageView) convertView.findViewById(R.id.product_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.attrView = (TextView) convertView.findViewById(R.id.param);
            holder.numView = (TextView) convertView.findViewById(R.id.num);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.refund = (TextView) convertView.findViewById(R.id.refund);//申请退款
            holder.refund_status = (TextView) convertView.findViewById(R.id.refund_status);//"退款中","拒绝"等状态
            holder.goodsExpand = (RelativeLayout) convertView.findViewById(R.id.rl_goods_expand);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example with 5 rows, collapsed: row 0 shows normally; row 1 shows the bar reading "view
        // all 5 items" with the long line; rows 2 to 4 hide rl_good_detail. Expanded: all rows
        // show their detail, and row 4 carries the bar with the collapse text. Rows 2 to 4 stay in
        // the adapter while collapsed; only their content is hidden.
        if (isAllowExpand) {
            if (list.length > 2) {
                if (isCurrentExpand) {
                    if (position == list.length - 1) {
                        holder.goodsExpand.setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tv_goods_expand)).setText("收起");
                        // Recycled views may come from a hidden collapsed row, so both expanded
                        // branches make the detail visible again.
                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    } else {

                        holder.goodsExpand.setVisibility(View.GONE);

                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                    }
                } else {
                    if (position == 0) {
                        holder.goodsExpand.setVisibility(View.GONE);

                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                    } else if (position == 1) {
                        holder.goodsExpand.setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tv_goods_expand)).setText("查看全部" + list.length + "件商品");
                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    } else {
                        holder.goodsExpand.setVisibility(View.GONE);

                        convertView.findViewById(R.id.rl_good_detail).setVisibility(View.GONE);
                    }
                }
            } else {
                // With two or fewer rows there is never a bar; only the last row switches to the
                // long bottom line.
                holder.goodsExpand.setVisibility(View.GONE);
                if (position == list.length -1) {
                    convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                    convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                }
            }
            // The listener is reattached on every bind. It flips the shared flag, and
            // notifyDataSetChanged reruns getView for all rows so that they switch together.
            holder.goodsExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCurrentExpand = !isCurrentExpand;
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.goodsExpand.setVisibility(View.GONE);
        }

        // Runs after the expansion block, so for the last row it overrides whatever line
        // visibility that block chose.
        if (position == list.length - 1) {
            if (isHideLine) {
                convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
        }

        if (orderItemWrap != null) {
            boolean isGift;
            // A row counts as a gift only when both its price and its unit price are exactly 0.
            if (orderItemWrap.getOrderItem().getPrice() == 0 && orderItemWrap.getOrderItem().getUnit_price() == 0) {
                isGift = true;
            } else {
                isGift = false;
            }
            if (isGift) {
                // Three leading spaces: the ImageSpan over index 0 to 1 replaces the first space
                // with the 30x13 dp gift icon, and the other two pad it from the name.
                SpannableString ss = new SpannableString("   " + orderItemWrap.getOrderItem().getItem_name());
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
                drawable.setBounds(0, 0, AndroidUtil.dpToPx(30, context), AndroidUtil.dpToPx(13, context));
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
            } else {
                holder.nameView.setText(orderItemWrap.getOrderItem().getItem_name());
            }

            // The tag and the placeholder are reset first, so a recycled row does not keep the
            // previous product's image. The icon URL is preferred over the item image URL; when
            // both are empty, the placeholder stays.
            holder.imgView.setTag(null);
            holder.imgView.setImageResource(R.drawable.loading_default_img);
            if (!TextUtils.isEmpty(orderItemWrap.getOrderItem().getIcon_url())) {
                holder.imgView.setTag(orderItemWrap.getOrderItem().getIcon_url());
                MKImage.getInstance().getImage(orderItemWrap.getOrderItem().getIcon_url(), MKImage.ImageSize.SIZE_250, holder.imgView);
            } else if (!TextUtils.isEmpty(orderItemWrap.getOrderItem().getItem_image_url())) {
                holder.imgView.setTag(orderItemWrap.getOrderItem().getItem_image_url());
                MKImage.getInstance().getImage(orderItemWrap.getOrderItem().getItem_image_url(), MKImage.ImageSize.SIZE_250, holder.imgView);
            }

            /**
             * 优先获取sku_desc
             */
            if (!TextUtils.isEmpty(orderItemWrap.getOrderItem().getItem_sku_desc())) {
                // Falls back from the sku description to the sku snapshot, then to empty text so
                // that a recycled row does not show stale attributes.
                holder.attrView.setText(orderItemWrap.getOrderItem().getItem_sku_desc());
            }else if(!TextUtils.isEmpty(orderItemWrap.getOrderItem().getSku_snapshot())) {
                holder.attrView.setText(orderItemWrap.getOrderItem().getSku_snapshot());
            }else{
                holder.attrView.setText("");
            }

            if (orderItemWrap.getOuterItem() != null) {
                // A component's quantity is multiplied by its bundle's quantity: 2 bundles each
                // holding 3 units show "x  6".
                holder.numView.setText("x  " + orderItemWrap.getOuterItem().getNumber() * orderItemWrap.getOrderItem().getNumber());
            } else {
                holder.numView.setText("x  " + orderItemWrap.getOrderItem().getNumber());
            }

            // Shows the inner item's own price, without applying the bundle quantity.
            holder.price.setText("￥" + NumberUtil.getFormatPrice(orderItemWrap.getOrderItem().getPrice()));

            // For a bundle component, refund data comes from the parent bundle item rather than
            // from the component.
            MKOrder.OrderItem orderItem;
            if (orderItemWrap.getOuterItem() != null) {
                orderItem = orderItemWrap.getOuterItem();
            } else {
                orderItem = orderItemWrap.getOrderItem();
            }

            int refund_status = orderItem.getRefund_status();

            // Codes outside 1 to 5 give empty text, leaving the status label blank.
            String refund_status_desc = getRefundDesc(refund_status);
            holder.refund_status.setText(refund_status_desc);

            boolean showRefundButton = false;
            holder.refund.setText(getRefundBtnText(refund_status));
            if (showRefundButton) {
                holder.refund.setVisibility(View.VISIBLE);
            } else {
                holder.refund.setVisibility(View.GONE);
            }
            if(showRefundButton){
                holder.refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderItem.getDelivery_mark() == 0) {
                            RefundFragmentActivity.start(context, order.getOrder_uid(),
                                    orderItem.getSku_uid(), 10, orderItem.getPayment_amount(), orderItem.getDiscount_amount(), orderItem.getPoint_amount());
                        } else {
                            RefundServiceChooseActivity.start(context, order.getOrder_uid(),
                                    orderItem.getSku_uid(), orderItem.getPayment_amount(), orderItem.getDiscount_amount(), orderItem.getPoint_amount());
                        }
                    }
                });
            }
        }

        // Row clicks pass the inner item, matching what the row displays.
        final MKOrder.OrderItem orderItem = orderItemWrap.getOrderItem();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClick != null) {
                    itemOnClick.onClick(orderItem);
                }
            }
        });

        return convertView;
    }

    /**
     * Same as getCount: the number of flattened rows, not the number of raw items.
     */
    public int getProductCount() {
        return list.length;
    }

    /**
     * Three cases per item. With no activity_info, the item becomes one row. With activity_info
     * but a null uid, each inner item becomes a row that keeps the item as its outerItem. With a
     * non-null uid, the inner items come first as plain rows, followed by the item itself.
     * Example: [A, B(uid null, [b1, b2]), C(uid set, [c1])] gives [A, b1/B, b2/B, c1, C].
     */
    private List<OrderItemWrap> unPackage(MKOrder.OrderItem[] orderItems) {
        List<OrderItemWrap> result = new ArrayList<OrderItemWrap>();
        for (MKOrder.OrderItem orderItem : orderItems) {
            if (orderItem.getActivity_info() == null) {
                OrderItemWrap orderItemWrap = new OrderItemWrap();
                orderItemWrap.setOrderItem(orderItem);
                result.add(orderItemWrap);
            } else {
                if (orderItem.getActivity_info().getActivity_uid() == null) {
                    List<MKOrder.OrderItem> innerList = orderItem.getActivity_info().getItem_list();
                    for (MKOrder.OrderItem innerItem : innerList) {
                        OrderItemWrap orderItemWrap = new OrderItemWrap();
                        orderItemWrap.setOrderItem(innerItem);
                        orderItemWrap.setOuterItem(orderItem);
                        result.add(orderItemWrap);
                    }
                } else {
                    List<MKOrder.OrderItem> innerList = orderItem.getActivity_info().getItem_list();
                    for (MKOrder.OrderItem innerItem : innerList) {
                        OrderItemWrap orderItemWrap = new OrderItemWrap();
                        orderItemWrap.setOrderItem(innerItem);
                        result.add(orderItemWrap);
                    }
                    OrderItemWrap orderItemWrap = new OrderItemWrap();
                    orderItemWrap.setOrderItem(orderItem);
                    result.add(orderItemWrap);
                }
            }
        }
        return result;
    }

    /**
    * 最新的只有"申请退款"，"再次申请"两种状态<br/>
    * 根据退款状态确定“申请退款”按钮的文本情况<br/>
    * "再次申请"只申请状态=3的情况.
    * */
    private String getRefundBtnText(int refund_status){
        // Only status 3 gives the "apply again" text; every other code gives the "apply for
        // refund" text.
        return refund_status==REFUND_STATUS_CODE_DEFUSAL?"再次申请":"申请退款";
    }
    
    /**
     * True only when the order is in one of four listed order states and the item's refund status
     * is 0 or 3. The order field is read, so it must be set before this is called.
     */
    private boolean orderItemStatusCanRefund(MKOrder.OrderItem product) {
    	boolean orderStatus=false;
        int o_status = order.getOrder_status();
        if(o_status == MyOrderActivity.UNRECEIVE || o_status == MyOrderActivity.UNCOMMENT || o_status == MyOrderActivity.COMMENTED || o_status == MyOrderActivity.UNSENED){
        	orderStatus=true;
        }
        int refundStatus = product.getRefund_status();
        return  orderStatus && (refundStatus == 0 || refundStatus == REFUND_STATUS_CODE_DEFUSAL);
    }

    /**
     * 退款状态
     */
    private static final int REFUND_STATUS_CODE_REFUND = 1;
    /**
     * Codes 1 to 5 map to labels in getRefundDesc. Elsewhere, 0 is treated as refundable alongside
     * 3.
     */
    private static final int REFUND_STATUS_CODE_DOING = 2;
    private static final int REFUND_STATUS_CODE_DEFUSAL = 3;
    private static final int REFUND_STATUS_CODE_SUCCESS = 4;
    private static final int REFUND_STATUS_CODE_FAIL = 5;
    
    /**
     * Maps a refund code to its status label, returning an empty string for any unlisted code.
     */
    private String getRefundDesc(int refund_status){
    	String str = "";
        switch (refund_status) {
        case REFUND_STATUS_CODE_REFUND:
            str = "已申请退款";
            break;
        case REFUND_STATUS_CODE_DOING:
            str = "退款中";
  			 break;
        case REFUND_STATUS_CODE_DEFUSAL:
            str = "卖家不同意退款";
  			 break;
        case REFUND_STATUS_CODE_SUCCESS:
            str = "退款完成";
            break;
        case REFUND_STATUS_CODE_FAIL:
            str = "退款失败";
            break;
        default:
            break;
    }
        return str;
    }


    /**
     * Caches the child views that getView looks up once when a row is inflated.
     */
    private class ViewHolder {

        private ImageView imgView;
        private TextView nameView;
        private TextView attrView;
        private TextView numView;
        private TextView price;
        private TextView refund;
        private TextView refund_status;

        private RelativeLayout goodsExpand;
    }

    private class OrderItemWrap {
        private MKOrder.OrderItem orderItem;
        /**
         * Set only for components of a bundle whose activity has a null uid; it then supplies the
         * quantity multiplier and the refund data.
         */
        private MKOrder.OrderItem outerItem;

        public MKOrder.OrderItem getOrderItem() {
            return orderItem;
        }

        public void setOrderItem(MKOrder.OrderItem orderItem) {
            this.orderItem = orderItem;
        }

        public MKOrder.OrderItem getOuterItem() {
            return outerItem;
        }

        public void setOuterItem(MKOrder.OrderItem outerItem) {
            this.outerItem = outerItem;
        }
    }

}
