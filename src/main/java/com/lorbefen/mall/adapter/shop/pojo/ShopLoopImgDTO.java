/*
 * Carries a list of shop banners as one object; the field has package access, so same-package code
 * can reach it without the getter.
 */
package com.lorbefen.mall.adapter.shop.pojo;

import com.brilelia.lib.multiple.shop.detail.MKShopBanner;

import java.util.List;

public class ShopLoopImgDTO {
    List<MKShopBanner> banners;

    public ShopLoopImgDTO(List<MKShopBanner> banners) {
        this.banners = banners;
    }

    public List<MKShopBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<MKShopBanner> banners) {
        this.banners = banners;
    }
}
