/*
 * Holds the read-only description of a selling shop: its shop and seller ids, name, icon address
 * and two counters.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * The shop that sells an item (multi-shop mall), also the shop of a settlement.
 */
public class MKItemShopInfo implements Serializable {
    private String shop_id;
    private String seller_id;
    private String shop_name;
    private String icon_url;
    /**
     * Counts are kept as long and stay 0 until the parser sets them, so a reply without them reads
     * as zero.
     */
    private long item_num;
    private long collection_num;

    public String getShop_id() {
        return shop_id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public long getItem_num() {
        return item_num;
    }

    public long getCollection_num() {
        return collection_num;
    }
}
