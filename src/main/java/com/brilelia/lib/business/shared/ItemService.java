/*
 * Mutable holder of one added service; it is Serializable so it can sit in the service_list of an
 * MKCartOrder line.
 */
package com.brilelia.lib.business.shared;

import java.io.Serializable;

/**
 * An added service chosen for a cart or order item; service_price is per piece, in long minor
 * units.
 */
public class ItemService implements Serializable {

    private String service_name;
    /**
     * The price is per piece, so a line's service cost is this value times its quantity; for
     * example, 200 for 3 pieces gives 600.
     */
    private long service_price;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public long getService_price() {
        return service_price;
    }

    public void setService_price(long service_price) {
        this.service_price = service_price;
    }
}
