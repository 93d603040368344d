/*
 * Read-only product fields filled by name from JSON. Both prices stay strings, so any turning of
 * fen into a shown amount happens outside this class.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * One product of a home "product" or "card" component. Prices are strings in fen.
 */
public class Product {
    private String imageUrl;
    private String text;
    private String wirelessPrice;
    private String marketPrice;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getWirelessPrice() {
        return wirelessPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
