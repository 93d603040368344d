/*
 * Parsed reply of a coupon-code exchange; getData narrows the base data to Data, which carries
 * only the new coupon's uid and no other coupon details.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of a coupon-code exchange: data.coupon_uid is the coupon now held by the user.
 */
public class MKExchangeCouponResponse extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private String coupon_uid;

        public String getCoupon_uid() {
            return coupon_uid;
        }
    }
}
