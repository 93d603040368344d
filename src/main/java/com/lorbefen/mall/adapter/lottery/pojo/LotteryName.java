/*
 * Mutable holder of the item name, which is null until setName is called.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

/**
 * 众筹界面的商品名称
 * <p>
 */
public class LotteryName {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
