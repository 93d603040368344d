/*
 * Shows the items of a cart order and turns them into order items. newInstance stores the cart
 * items in the fragment arguments and initView reads them back, so processMKOrder works only after
 * initView has run. processMKOrder copies every non-gift cart item into the order. update rebuilds
 * the list from a settlement response: processSettlementItem gathers the settled items, discount
 * target items and gifts, which are then converted to cart items and shown through a new
 * CartOrderAdapter.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketActivity;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKSettlement;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CartOrderAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.MKModelTransfer;

import java.util.ArrayList;
import java.util.List;

public class CartOrderItemListFragment extends CartOrderFragment {

    private static final String KEY_CART_ITEM_LIST = "KEY_CART_ITEM_LIST";
    @ViewInject(R.id.listView)
    private ListView listView;

    private ArrayList<MKCartItem> cartItems;

    public static CartOrderItemListFragment newInstance(ArrayList<MKCartItem> cartItems) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_CART_ITEM_LIST, cartItems);
        CartOrderItemListFragment fragment = new CartOrderItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_item_list;
    }

    @Override
    protected void initView() {
        // Only newInstance fills these arguments, and it does so with an ArrayList, which is why
        // the unchecked cast holds.
        cartItems = (ArrayList<MKCartItem>) getArguments().getSerializable(KEY_CART_ITEM_LIST);
    }

    @Override
    public MKOrder processMKOrder(MKOrder order) {
        // 添加OrderItem到List
        List<MKOrder.OrderItem> orderItemds = new ArrayList<MKOrder.OrderItem>();

        // Cart items flagged as gifts are skipped, so the order item array keeps the remaining
        // items in cart order; an empty cart gives a zero-length array.
        for (MKCartItem cartItem : cartItems) {
            if (!cartItem.isGift()) {
                orderItemds.add(MKModelTransfer.cartItem2OrderItem(cartItem));
            }
        }

        // OrderItems
        order.setOrder_item_list(orderItemds.toArray(new MKOrder.OrderItem[orderItemds.size()]));

        return order;
    }

    @Override
    public void update(MKSettlementResponse mkSettlementResponse) {
        List<MKItemMarketItem> marketItems = processSettlementItem(mkSettlementResponse);
        // This local list shadows the cartItems field, so update never changes the list that
        // processMKOrder reads.
        List<MKCartItem> cartItems = new ArrayList<>();
        for (MKItemMarketItem marketItem : marketItems) {
            cartItems.add(MKModelTransfer.marketItem2cartItem(marketItem));
        }
        // The adapter's last argument is true only when the settlement's total discount amount is
        // above zero.
        CartOrderAdapter adapter = new CartOrderAdapter(activity, cartItems, mkSettlementResponse.getData().getSettlement_info().getDirect_discount_list(), mkSettlementResponse.getData().getSettlement_info().getDiscount_amount() > 0);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the display list in a fixed order: settled items, then target items of each direct
     * discount in list order, then gifts. Unit prices are written into the response's own item
     * objects, not into copies.
     */
    private List<MKItemMarketItem> processSettlementItem(MKSettlementResponse mkSettlementResponse) {
        List<MKItemMarketItem> marketItems = new ArrayList<>();
        MKSettlement settlement = mkSettlementResponse.getData().getSettlement_info();
        marketItems.addAll(settlement.getItem_list());

        MKItemDiscountInfo[] discounts = settlement.getDirect_discount_list();

        for (MKItemDiscountInfo discount : discounts) {
            MKItemMarketActivity activity = discount.getMarket_activity();

            if (activity == null) {
                // A discount with no market activity adds no items; the discounts after it are
                // still processed.
                continue;
            }

            // Sale-set target items are added with their prices unchanged.
            if (activity.isSaleSet()) {
                List<MKItemMarketItem> items = activity.getTarget_item_list();

                if (items != null && items.size() > 0) {
                    marketItems.addAll(items);
                }
            } else if (activity.isHuangou()) {
                List<MKItemMarketItem> items = activity.getTarget_item_list();
                // For huangou activities each target item's unit price is overwritten with the
                // discount's amount. For example, a discount amount of 990 sets every target
                // item's unit price to 990.
                long unitPrice = discount.getDiscount_amount();

                if (items != null && items.size() > 0) {
                    for (MKItemMarketItem item : items) {
                        item.setUnit_price(unitPrice);
                        marketItems.add(item);
                    }
                }
            }
        }

        List<MKItemMarketItem> gifts = settlement.getGift_list();

        if (gifts != null && gifts.size() > 0) {
            for (MKItemMarketItem item : gifts) {
                // Gift items are listed with a unit price of zero.
                item.setUnit_price(0L);
                marketItems.add(item);
            }
        }

        return marketItems;
    }
}
