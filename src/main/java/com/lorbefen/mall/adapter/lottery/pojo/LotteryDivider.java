/*
 * Holds a divider's height and color as ints fixed in the constructor; there are no setters.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

/**
 * 众筹界面的分割线：高度（dp）和颜色
 * <p>
 */
public class LotteryDivider {

    private int height;
    private int color;

    public LotteryDivider(int height, int color) {
        this.height = height;
        this.color = color;
    }

    public int getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }
}
