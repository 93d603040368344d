/*
 * Read-only holder: its fields are filled from JSON by name, and only getters are exposed.
 */
package com.brilelia.lib.business.shared;

import java.io.Serializable;

/**
 * Cross-border (higo) data of an item, cart item or order. tax_rate is a fraction (0.1 = 10%);
 * final_tax_fee is the tax of a settlement or order in long minor units.
 */
public class HigoExtraInfo implements Serializable {

    /**
     * A float fraction; for example, 0.1 applied to a price of 1000 gives a tax of 100.
     */
    private float tax_rate;
    private long final_tax_fee;

    public float getTax_rate() {
        return tax_rate;
    }

    public long getFinal_tax_fee() {
        return final_tax_fee;
    }
}
