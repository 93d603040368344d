/*
 * Pairs two items in one holder fixed by the constructor; it has no setters and does no null
 * checks on either item.
 */
package com.lorbefen.mall.adapter.shop.pojo;

import com.brilelia.lib.business.item.get.MKItem;

public class ShopItem2DTO {
    private MKItem item1;
    private MKItem item2;

    public ShopItem2DTO(MKItem item1, MKItem item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public MKItem getItem1() {
        return item1;
    }

    public MKItem getItem2() {
        return item2;
    }
}
