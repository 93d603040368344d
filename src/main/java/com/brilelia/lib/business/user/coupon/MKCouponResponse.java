/*
 * Parsed reply of the coupon list; getData narrows the base data to MKCouponList. total_count
 * counts the whole status, so 20 shown of 45 means more pages remain.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

/**
 * Reply of the coupon list: one page of the user's coupons of a status and the total count of
 * that status.
 */
public class MKCouponResponse extends MKBaseResponse {

    private MKCouponList data;

    @Override
    public MKCouponList getData() {
        return data;
    }

    public static class MKCouponList {
        private List<MKCoupon> coupon_list;
        private long total_count;

        public List<MKCoupon> getCoupon_list() {
            return coupon_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
