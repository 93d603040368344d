/*
 * A deserialized shop model shared by the shop page and the collection list. Fields use the
 * reply's JSON key names and have getters only.
 */
package com.brilelia.lib.multiple.shop.detail;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.user.coupon.MKCoupon;

import java.util.List;

/**
 * A shop of the multi-shop mall as the shop page shows it: name, icon, background picture,
 * whether the user collects it (is_collected 1), its banner, the coupons it hands out and the
 * items the shop recommends. The lists may be absent. The collection list uses the same model
 * with only shop_id, shop_name and icon_url.
 */
public class MKShopDetail {
    private String shop_id;
    private String shop_name;
    private String icon_url;
    private String bg_image;
    /**
     * is_collected is an int flag: 1 means collected. Any other value, including 0 from a missing
     * key, means not collected.
     */
    private int is_collected;
    /**
     * Each list is null when its key is missing, and all three are missing in collection-list
     * entries, so check for null before iterating.
     */
    private List<MKShopBanner> banner_list;
    private List<MKCoupon> coupon_list;
    private List<MKItem> recommend_item_list;

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getBg_image() {
        return bg_image;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public List<MKShopBanner> getBanner_list() {
        return banner_list;
    }

    public List<MKCoupon> getCoupon_list() {
        return coupon_list;
    }

    public List<MKItem> getRecommend_item_list() {
        return recommend_item_list;
    }
}
