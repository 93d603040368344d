/*
 * Applies a shop's chosen coupon to that shop's order when the order request is built. The coupon
 * lives in the ShopData, and the matching order is found by shop id.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SCouponDTO extends SettlementObject {

    private ShopData shopData;

    public SCouponDTO(ShopData shopData) {
        this.shopData = shopData;
    }

    public ShopData getShopData() {
        return shopData;
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        // Uses the inherited getOrder lookup by shop id. No matching order aborts the whole submit
        // with an error.
        MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
        if (order == null) {
            throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应店铺");
        }
        MKCoupon coupon = shopData.getUsedCoupon();
        // Without a coupon, the order's coupon list is left as it was. With one, any existing list
        // is replaced by a one-element array.
        if (coupon != null) {
            order.setCoupon_list(new MKCoupon[]{coupon});
        }
    }
}
