/*
 * Shows one fee line for a shop, either the delivery fee or the tax fee, chosen by a tag. The
 * amount is read from the ShopData on each call. The row adds nothing to the order request.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SDeliveryFeeDTO extends SettlementObject {

    /**
     * Distinct tag values that pick which ShopData fee getValue returns.
     */
    public static final int DELIVERY = 690;
    public static final int TAX = 180;

    private final int tag;
    private boolean showDivider;
    private ShopData shopData;

    public SDeliveryFeeDTO(ShopData shopData, int tag) {
        this(shopData, tag, true);
    }

    public SDeliveryFeeDTO(ShopData shopData, int tag, boolean showDivider) {
        this.shopData = shopData;
        this.tag = tag;
        this.showDivider = showDivider;
    }

    public int getTag() {
        return tag;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    /**
     * DELIVERY returns the shop's delivery fee and TAX returns its final tax fee. Any other tag
     * returns 0.
     */
    public long getValue() {
        long value = 0;
        if (tag == DELIVERY) {
            value = shopData.getDeliveryFee();
        } else if (tag == TAX) {
            value = shopData.getFinalTaxFee();
        }
        return value;
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {

    }
}
