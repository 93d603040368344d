/*
 * Mutable holder of the carousel's image URL list. The list stays null until setImageUrls is
 * called.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

import java.util.List;

/**
 * 众筹界面的轮播图片
 * <p>
 */
public class LotteryImages {

    private List<String> imageUrls;

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
