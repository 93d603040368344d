/*
 * Parsed reply of the top-up offer list; getData narrows the base data to Data, whose item_list
 * holds the offers, each with selected false unless the reply sets it.
 */
package com.brilelia.lib.business.user.wealth;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

/**
 * Reply of the top-up offer list.
 */
public class MKWealthRechargeItemListResp extends MKBaseResponse {

    private Data data;

    @Override
    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MKWealthRechargeItem> item_list;

        public List<MKWealthRechargeItem> getItem_list() {
            return item_list;
        }
    }
}
