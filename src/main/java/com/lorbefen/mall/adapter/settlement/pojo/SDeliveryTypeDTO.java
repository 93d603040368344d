/*
 * Holds a shop's chosen delivery type and writes it, together with the address when needed, into
 * that shop's order. The choice is kept both here and in ShopData so the two stay in step.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SDeliveryTypeDTO extends SettlementObject {

    private ShopData shopData;
    private int deliveryType;

    public SDeliveryTypeDTO(ShopData shopData) {
        this.shopData = shopData;
        // Starts from the shop's current choice so a rebuilt row keeps the selection.
        deliveryType = shopData.getChooseDeliveryType();
    }

    public ShopData getShopData() {
        return shopData;
    }

    /**
     * Updates both copies. Changing only the field would leave ShopData with the old choice.
     */
    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
        shopData.setChooseDeliveryType(deliveryType);
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
        if (order == null) {
            throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应店铺");
        }
        // Both checks run before any write, so a failure leaves the order unchanged. Every type
        // except 2 needs a consignee.
        if (deliveryType != 2 && data.getConsignee() == null) {
            throw new CartOrderFragment.AddOrderIllegalArgumentException("请填写地址");
        }
        order.setDelivery_id(deliveryType);
        // Type 2 sends no address. For other types, the check above guarantees the consignee is
        // non-null.
        if (deliveryType != 2) {
            order.setConsignee(data.getConsignee());
            order.setConsignee_uid(data.getConsignee().getConsignee_uid());
        }
    }
}
