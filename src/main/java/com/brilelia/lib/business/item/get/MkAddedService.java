/*
 * Holds one added service's name and per-piece price; for a line the cost is price times quantity,
 * e.g. 500 × 3 = 1500.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * One added service of an item; service_price is per piece, in long minor units.
 */
public class MkAddedService implements Serializable {
    private String service_name;
    private long service_price;

    public String getService_name() {
        return service_name;
    }

    public long getService_price() {
        return service_price;
    }
}
