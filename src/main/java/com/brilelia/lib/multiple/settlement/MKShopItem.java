/*
 * A request-side model with setters only. The app fills it, and JSONUtil serializes it inside
 * MKSettlementCenter.settlement, with field names as JSON keys.
 */
package com.brilelia.lib.multiple.settlement;

import com.brilelia.lib.business.order.get.MKOrder;

import java.util.List;

/**
 * One shop's part of a multi-shop settlement request: the delivery type chosen for the shop
 * (1 express, 2 self pickup, 3 store delivery) and its order lines.
 */
public class MKShopItem {
    /**
     * If setDelivery_type is never called, delivery_type stays 0, which is none of 1, 2 or 3.
     */
    private int delivery_type;
    private List<MKOrder.MultiOrderItem> order_item_list;

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public void setOrder_item_list(List<MKOrder.MultiOrderItem> order_item_list) {
        this.order_item_list = order_item_list;
    }
}
