/*
 * Builds a one-unit cart item from a market item and prices it at a discount entry's discount
 * amount; the two setters may be called in either order and give the same price.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.lorbefen.mall.utils.MKModelTransfer;

public class HuangouTargetWrap {
    MKCartItem mkCartItem;
    MKItemMarketItem mkItemMarketItem;
    MKItemDiscountInfo mkItemDiscountInfo;
    /**
     * Discount amount of the last discount entry set; it is 0 before any entry is set.
     */
    private long unitPrice;

    public MKCartItem getMkCartItem() {
        return mkCartItem;
    }

    /**
     * Replaces any earlier cart item with a fresh one that has quantity 1 and the price as a
     * decimal string, so 1990 becomes "1990".
     */
    public void setMkItemMarketItem(MKItemMarketItem mkItemMarketItem){
        this.mkItemMarketItem = mkItemMarketItem;
        mkCartItem = MKModelTransfer.marketItem2cartItem(mkItemMarketItem);
        mkCartItem.setNumber(1);
        mkCartItem.setWireless_price(unitPrice + "");
    }

    public MKItemDiscountInfo getMkItemDiscountInfo() {
        return mkItemDiscountInfo;
    }

    public void setMkItemDiscountInfo(MKItemDiscountInfo mkItemDiscountInfo) {
        this.mkItemDiscountInfo = mkItemDiscountInfo;
        unitPrice = mkItemDiscountInfo.getDiscount_amount();
        if (mkCartItem != null) {
            mkCartItem.setWireless_price(unitPrice + "");
        }
    }
}
