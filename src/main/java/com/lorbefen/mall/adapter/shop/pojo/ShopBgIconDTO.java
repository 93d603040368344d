/*
 * Plain holder for a shop's name, icon URL and background image URL, filled by its constructor and
 * changeable through one setter per field.
 */
package com.lorbefen.mall.adapter.shop.pojo;

public class ShopBgIconDTO {
    private String icon_url;
    private String bg_image;
    private String shop_name;

    /**
     * Arguments run name, icon, background, which differs from the field order; both URLs are
     * Strings, so swapping them still compiles.
     */
    public ShopBgIconDTO(String shop_name, String icon_url, String bg_image) {
        this.shop_name = shop_name;
        this.icon_url = icon_url;
        this.bg_image = bg_image;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getBg_image() {
        return bg_image;
    }

    public void setBg_image(String bg_image) {
        this.bg_image = bg_image;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
