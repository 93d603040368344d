/*
 * Read-only brand model with id, name and logo URL; id stays a String so it can be passed on
 * without conversion.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * The brand of an item. id is a String, as the goods list and cart items take it.
 */
public class MKItemBrand implements Serializable {
    private String id;
    private String name;
    private String logo_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_url() {
        return logo_url;
    }
}
