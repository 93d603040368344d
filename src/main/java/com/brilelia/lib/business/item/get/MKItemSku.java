/*
 * Holds one purchasable variant of an item, read-only after parsing: its uid, two prices, stock,
 * picture and the property values that set it apart from the item's other SKUs.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * One SKU of an item. Prices are long minor units like the item's; sku_property_list holds one
 * name/value pair for each property name of the item.
 */
public class MKItemSku implements Serializable {
    private String sku_uid;
    /**
     * Integer minor units, e.g. 1990 stands for 19.90, so adding prices never brings in
     * floating-point rounding.
     */
    private long wireless_price;
    private long market_price;
    private long stock_num;
    private String image_url;
    private MKItemSkuProperty[] sku_property_list;

    public String getSku_uid() {
        return sku_uid;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public long getMarket_price() {
        return market_price;
    }

    public long getStock_num() {
        return stock_num;
    }

    public String getImage_url() {
        return image_url;
    }

    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }
}
