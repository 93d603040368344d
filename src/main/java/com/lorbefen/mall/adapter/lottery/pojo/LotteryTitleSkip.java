/*
 * Pairs the lottery a section link belongs to with its label text. Both are fixed at construction
 * and have no setters.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

import com.brilelia.lib.business.lottery.MKLottery;

/**
 * 众筹界面的分区跳转（图文详情、往期中奖、晒单）。The text is both the label and the key the
 * holder routes on.
 * <p>
 */
public class LotteryTitleSkip {

    private MKLottery lottery;
    private String text;

    public LotteryTitleSkip(MKLottery lottery, String text) {
        this.lottery = lottery;
        this.text = text;
    }

    public MKLottery getLottery() {
        return lottery;
    }

    public String getText() {
        return text;
    }
}
