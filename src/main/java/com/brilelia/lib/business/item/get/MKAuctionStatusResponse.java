/*
 * Typed reply whose getData returns the MKAuction read from data, the same type as the auction
 * view of item_extra_info.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of AUCTION_STATUS (auction state): data carries the same fields as the auction view of the item's
 * item_extra_info, with their current values.
 */
public class MKAuctionStatusResponse extends MKBaseResponse {
    private MKAuction data;

    @Override
    public MKAuction getData() {
        return data;
    }
}
