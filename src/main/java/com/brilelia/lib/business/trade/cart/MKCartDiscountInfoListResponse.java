/*
 * Parsed reply of the cart discount call. getData narrows the base data to DiscountInfoListData,
 * and MKCartBarterItemListResponse reuses this whole shape by extending the class.
 */
package com.brilelia.lib.business.trade.cart;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of CART_DISCOUNT_INFO_LIST: the discounts that apply to the cart items sent.
 */
public class MKCartDiscountInfoListResponse extends MKBaseResponse {
    private DiscountInfoListData data;

    @Override
    public DiscountInfoListData getData() {
        return data;
    }

    /**
     * Serializable, unlike the other reply Data classes shown, so the discount list can be written
     * to a Bundle or kept inside serialized objects.
     */
    public static class DiscountInfoListData implements Serializable {
        private List<MKItemDiscountInfo> discount_info_list;

        public List<MKItemDiscountInfo> getDiscount_info_list() {
            return discount_info_list;
        }
    }
}
