/*
 * Wraps a list of coupons in one object; the constructor and setter store the caller's list
 * itself, so later changes to that list show through.
 */
package com.lorbefen.mall.adapter.shop.pojo;

import com.brilelia.lib.business.user.coupon.MKCoupon;

import java.util.List;

public class ShopCouponDTO {
    private List<MKCoupon> coupons;

    public ShopCouponDTO(List<MKCoupon> coupons) {
        this.coupons = coupons;
    }

    public List<MKCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<MKCoupon> coupons) {
        this.coupons = coupons;
    }
}
