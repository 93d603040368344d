/*
 * Represents one purchased item in a shop's section and adds it to that shop's order when the
 * request is built. Items flagged as ignored are logged and skipped. Every other item is converted
 * to an order item and appended to the order found by shop id.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.MKModelTransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SItemDTO extends SettlementObject {

    private MKItemMarketItem item;
    private boolean showDivider;
    private ShopData shopData;

    public SItemDTO(ShopData shopData, MKItemMarketItem item, boolean showDivider) {
        this.shopData = shopData;
        this.item = item;
        this.showDivider = showDivider;
    }

    public MKItemMarketItem getItem() {
        return item;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public ShopData getShopData() {
        return shopData;
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        // The skip happens before the order lookup, so an ignored item never needs a matching
        // order.
        if (item.isIgnoredOnProcessOrder()) {
            //忽略处理
            L.d(getClass(), "processRequest---ignore item--->" + item.getItem_sku_uid()+item.getItem_name());
            return;
        }

        MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
        if (order == null) {
            throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应店铺");
        }
        // The order keeps items in a fixed-size array, so they are copied into a list, appended,
        // and written back. For example, 2 existing items become 3; a null array becomes 1. Each
        // call appends again, so processing twice adds the item twice.
        List<MKOrder.OrderItem> orderItems = new ArrayList<>();
        MKOrder.OrderItem[] orderItems0 = order.getOrder_item_list();
        if (orderItems0 != null) {
            Collections.addAll(orderItems, orderItems0);
        }
        orderItems.add(MKModelTransfer.marketItem2OrderItem(item));
        order.setOrder_item_list(orderItems.toArray(new MKOrder.OrderItem[orderItems.size()]));
    }
}
