package com.lorbefen.mall.model.higo;

/**
 * The amounts of an order (or of one shop's part of a cart) that the cross-border limit is checked
 * against. Prices are long minor units.
 */
public interface HigoData {

    /**
     * Goods plus services, without tax.
     */
    long getTotalPrice();

    /**
     * Goods plus services plus tax.
     */
    long getOrderPrice();

    /**
     * The number of cross-border pieces.
     */
    int getHigoItemNum();
}
