/*
 * Parsed reply of the coupon check; getData narrows the base data to Data, which wraps a single
 * MKItemDiscountInfo rather than a list, the same type the cart discount reply lists.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;

/**
 * Reply of the coupon availability check: data.discount_info lists the coupons usable for the
 * given order items.
 */
public class MKCouponAvailableResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private MKItemDiscountInfo discount_info;

        public MKItemDiscountInfo getDiscount_info() {
            return discount_info;
        }
    }
}
