/*
 * Describes one line of the order summary, such as item amount, delivery fee, tax, full-reduction
 * discount, coupon, balance or points. The tag picks the title once at construction and picks the
 * amount each time it is read. The amount comes from the shared SettlementAdapterData, so it
 * reflects the latest choices. The row adds nothing to the order request.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SDiscountItemDTO extends SettlementObject {

    public static final int ITEM_TOTAL_AMOUNT = 236;
    public static final int DELIVERY_FEE = 764;
    public static final int TAX_FEE = 257;
    public static final int MANJIAN = 272;
    public static final int COUPON = 727;
    //余额抵现
    public static final int BALANCE = 600;
    //积分抵现
    public static final int POINT = 61;

    /**
     * Shared settlement data that getValue reads on each call.
     */
    private SettlementAdapterData data;
    //tag是kv其中之一的标识
    private final int tag;
    //key是显示的项目标题
    private String key;

    public SDiscountItemDTO(SettlementAdapterData data, int tag) {
        this.data = data;
        this.tag = tag;
        // The title is fixed once from the tag. setKey can later override it.
        key = initKey();
    }

    private String initKey() {
        // An unlisted tag leaves the title empty.
        String key = "";
        switch (tag) {
            case ITEM_TOTAL_AMOUNT:
                key = "商品金额";
                break;
            case DELIVERY_FEE:
                key = "运费";
                break;
            case TAX_FEE:
                key = "税费";
                break;
            case MANJIAN:
                key = "满减";
                break;
            case COUPON:
                key = "优惠券";
                break;
            case BALANCE:
                key = "余额抵现";
                break;
            case POINT:
                key = "积分抵现";
                break;
        }
        return key;
    }

    public int getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Values are read live rather than cached. BALANCE returns the used balance as is, while POINT
     * converts the used points to money first. An unlisted tag returns 0.
     */
    public long getValue() {
        long value = 0;
        switch (tag) {
            case ITEM_TOTAL_AMOUNT:
                value = data.getItemTotalPrice();
                break;
            case DELIVERY_FEE:
                value = data.getDeliveryFee();
                break;
            case TAX_FEE:
                value = data.getFinalTaxFee();
                break;
            case MANJIAN:
                value = data.getDiscountAmount();
                break;
            case COUPON:
                value = data.getCouponAmount();
                break;
            case BALANCE:
                value = data.getUsedBalance();
                break;
            case POINT:
                value = data.getRatioPoint2Money(data.getUsedPoint());
                break;
        }
        return value;
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {

    }
}
