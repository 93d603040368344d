/*
 * Read-only holder of the mall's cross-border limits, filled from JSON by field name and exposing
 * only getters.
 */
package com.brilelia.lib.business.shared;

import java.io.Serializable;

/**
 * Cross-border (higo) limits of the mall, part of BizInfo. Amounts are in the same unit as item
 * prices.
 */
public class HigoInfo implements Serializable {

    /**
     * Both amounts are longs and default to 0 when the reply omits them.
     */
    private long tax_free_amount;
    private long order_amount_limit;
    private String item_limit_msg;

    public long getTax_free_amount() {
        return tax_free_amount;
    }

    public long getOrder_amount_limit() {
        return order_amount_limit;
    }

    public String getItem_limit_msg() {
        return item_limit_msg;
    }
}
