/*
 * Immutable holder of a section header's text, fixed in the constructor.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

/**
 * 众筹界面的栏目头
 * <p>
 */
public class LotteryTitle {

    private String text;

    public LotteryTitle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
