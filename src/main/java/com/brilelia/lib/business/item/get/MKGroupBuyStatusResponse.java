/*
 * Typed reply whose getData returns the MkGroupBuy read from data, the same type as the group-buy
 * view of item_extra_info.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of GROUP_BUY_STATUS (group-buy state): data carries the same fields as the group-buy view of the item's
 * item_extra_info, with their current values.
 */
public class MKGroupBuyStatusResponse extends MKBaseResponse {
    private MkGroupBuy data;

    @Override
    public MkGroupBuy getData() {
        return data;
    }
}
