/*
 * Parsed cart reply whose data is an MKCart with no wrapper; getData returns it with the narrowed
 * type.
 */
package com.brilelia.lib.business.trade.cart;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of GET_CART_LIST.
 */
public class MKCartResponse extends MKBaseResponse {
    private MKCart data;

    @Override
    public MKCart getData() {
        return data;
    }
}
