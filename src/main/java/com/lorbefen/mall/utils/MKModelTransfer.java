/*
 * Static mappers copy fields one by one between the shop's models. They turn cart items into
 * settlement orders, recursing into activity item lists, and turn market items into cart,
 * settlement or order items. Added services become ItemService. Only the listed fields are copied,
 * and every other field of the new object keeps whatever its constructor gives it. Service lists
 * are either handed over as the source's list or rebuilt through addedServices2ItemServices,
 * depending on the method.
 */
package com.lorbefen.mall.utils;

import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.item.get.MkAddedService;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the item, cart, settlement and order models.
 */
public class MKModelTransfer {

    public static ItemService MKAddedService2ItemService(MkAddedService mkAddedService) {
        // Copies only the service name and price.
        ItemService itemService = new ItemService();
        itemService.setService_name(mkAddedService.getService_name());
        itemService.setService_price(mkAddedService.getService_price());
        return itemService;
    }

    /**
     * The SKU, quantity, type and services of a cart item, plus its activity (a sale set's members
     * or a barter target's base items) converted the same way.
     */
    public static MKCartOrder cartItem_2_mkCartOrder(MKCartItem cartItem) {
        MKCartOrder cartOrder = new MKCartOrder();
        cartOrder.setSku_uid(cartItem.getSku_uid());
        cartOrder.setNumber(cartItem.getNumber());
        cartOrder.setItem_type(cartItem.getItem_type());
        // The cart item's own list is handed to the setter; no new list is built here, unlike
        // marketItem2CartOrder.
        cartOrder.setService_list(cartItem.getService_list());
        MKCartItem.ActivityInfo activityInfo = cartItem.getActivity_info();
        // With no activity info the order gets none; otherwise the uid is copied and the member
        // list goes back through cartItemList_2_mkCartOrderList, so members with their own
        // activity info are converted the same way.
        if (activityInfo != null) {
            MKCartOrder.ActivityInfo orderActivityInfo = new MKCartOrder.ActivityInfo();
            orderActivityInfo.setActivity_uid(activityInfo.getActivity_uid());
            // A null member list is skipped, leaving the new ActivityInfo's list as its
            // constructor set it.
            if (activityInfo.getItem_list() != null) {
                orderActivityInfo.setItem_list(cartItemList_2_mkCartOrderList(activityInfo.getItem_list()));
            }
            cartOrder.setActivity_info(orderActivityInfo);
        }
        return cartOrder;
    }

    public static List<MKCartOrder> cartItemList_2_mkCartOrderList(List<MKCartItem> cartItems) {
        List<MKCartOrder> cartOrders = new ArrayList<>();
        // Keeps the input order, one order per cart item; the list itself must not be null.
        for (MKCartItem cartItem : cartItems) {
            cartOrders.add(cartItem_2_mkCartOrder(cartItem));
        }
        return cartOrders;
    }

    public static MKCartOrder marketItem2CartOrder(MKItemMarketItem marketItem) {
        MKCartOrder cartOrder = new MKCartOrder();
        cartOrder.setSku_uid(marketItem.getItem_sku_uid());
        // The market item's count is cast to the int that the order takes.
        cartOrder.setNumber((int) marketItem.getNumber());
        cartOrder.setItem_type(marketItem.getItem_type());
        // Always a new list, empty when the market item has no services.
        cartOrder.setService_list(addedServices2ItemServices(marketItem.getService_list()));
        return cartOrder;
    }

    /**
     * A settlement or barter item as a cart item: wireless_price is its unit_price, seller_id its
     * seller as a String, and its added services become ItemServices.
     */
    public static MKCartItem marketItem2cartItem(MKItemMarketItem marketItem) {
        MKCartItem cartItem = new MKCartItem();
        cartItem.setSku_uid(marketItem.getItem_sku_uid());
        cartItem.setItem_uid(marketItem.getItem_uid());
        cartItem.setItem_name(marketItem.getItem_name());
        cartItem.setIcon_url(marketItem.getIcon_url());
        cartItem.setSku_snapshot(marketItem.getSku_snapshot());
        cartItem.setItem_type(marketItem.getItem_type());
        cartItem.setNumber((int) marketItem.getNumber());
        // Unit price and seller id are turned into text with String.valueOf because the cart item
        // takes them as Strings.
        cartItem.setWireless_price(String.valueOf(marketItem.getUnit_price()));
        cartItem.setSeller_id(String.valueOf(marketItem.getSeller_id()));
        cartItem.setHigo_extra_info(marketItem.getHigo_extra_info());
        cartItem.setService_list(addedServices2ItemServices(marketItem.getService_list()));
        return cartItem;
    }

    public static MKOrder.OrderItem cartItem2OrderItem(MKCartItem cartItem) {
        // OrderItem is an inner class of MKOrder, so a throwaway MKOrder is created just to make
        // it.
        MKOrder.OrderItem orderItem = new MKOrder().new OrderItem();
        orderItem.setSku_uid(cartItem.getSku_uid());
        orderItem.setItem_uid(cartItem.getItem_uid());
        orderItem.setItem_name(cartItem.getItem_name());
        orderItem.setIcon_url(cartItem.getIcon_url());
        orderItem.setNumber(cartItem.getNumber());
        orderItem.setItem_type(cartItem.getItem_type());
        // Services are added to the list the new OrderItem returns, not set; the cart item's list
        // must not be null, since addAll of null throws.
        orderItem.getService_list().addAll(cartItem.getService_list());
        return orderItem;
    }

    public static MKOrder.OrderItem marketItem2OrderItem(MKItemMarketItem marketItem) {
        MKOrder.OrderItem orderItem = new MKOrder().new OrderItem();
        orderItem.setSku_uid(marketItem.getItem_sku_uid());
        orderItem.setItem_uid(marketItem.getItem_uid());
        orderItem.setItem_name(marketItem.getItem_name());
        orderItem.setIcon_url(marketItem.getIcon_url());
        orderItem.setNumber((int) marketItem.getNumber());
        orderItem.setItem_type(marketItem.getItem_type());
        // Same as cartItem2OrderItem, but the services are converted first; a missing service list
        // adds nothing.
        orderItem.getService_list().addAll(addedServices2ItemServices(marketItem.getService_list()));
        return orderItem;
    }

    public static MKOrder.MultiOrderItem cartItem2MultiOrderItem(MKCartItem cartItem) {
        // MultiOrderItem is a nested class created without an MKOrder, and only SKU, count, type
        // and services are copied, not the name or icon.
        MKOrder.MultiOrderItem orderItem = new MKOrder.MultiOrderItem();
        orderItem.setSku_uid(cartItem.getSku_uid());
        orderItem.setNumber(cartItem.getNumber());
        orderItem.setItem_type(cartItem.getItem_type());
        orderItem.setService_list(cartItem.getService_list());
        return orderItem;
    }

    /**
     * An empty list when the item has no services.
     */
    private static List<ItemService> addedServices2ItemServices(List<MkAddedService> addedServices) {
        List<ItemService> itemServices = new ArrayList<>();
        // A null source list gives an empty list instead of null, so callers can pass it to set or
        // addAll without a check.
        if (addedServices != null) {
            for (MkAddedService addedService : addedServices) {
                itemServices.add(MKAddedService2ItemService(addedService));
            }
        }
        return itemServices;
    }
}
