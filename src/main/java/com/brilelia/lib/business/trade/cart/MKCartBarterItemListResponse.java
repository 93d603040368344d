package com.brilelia.lib.business.trade.cart;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of CART_BARTER_ITEM_LIST: the barter activities, with their target items, open to the chosen items.
 */
public class MKCartBarterItemListResponse extends MKBaseResponse {
    private DiscountInfoListData data;

    @Override
    public DiscountInfoListData getData() {
        return data;
    }

    public static class DiscountInfoListData implements Serializable {
        private List<MKItemDiscountInfo> discount_info_list;

        public List<MKItemDiscountInfo> getDiscount_info_list() {
            return discount_info_list;
        }
    }
}
