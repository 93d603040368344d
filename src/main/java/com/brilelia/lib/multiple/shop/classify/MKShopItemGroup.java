/*
 * Models a shop's item group as the reply fills it. setGroup_name is the only setter, so the
 * synthetic entry has a null item_group_uid and shop_id, and callers can use that to recognise it.
 */
package com.brilelia.lib.multiple.shop.classify;

/**
 * An item group (分组) of a shop. The no-arg constructor and setGroup_name serve the synthetic
 * "所有商品" entry the app puts before the groups.
 */
public class MKShopItemGroup {
    private String item_group_uid;
    private String group_name;
    private String shop_id;

    public String getItem_group_uid() {
        return item_group_uid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getShop_id() {
        return shop_id;
    }
}
