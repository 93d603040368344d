/*
 * A mutable wrapper around one MKLottery that gives the status row its own item type.
 * LotteryStatusVH reads the lottery from it on bind and again on rule clicks.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

import com.brilelia.lib.business.lottery.MKLottery;

/**
 * 众筹界面的状态信息
 * <p>
 */
public class LotteryStatus {

    private MKLottery lottery;

    public LotteryStatus(MKLottery lottery) {
        this.lottery = lottery;
    }

    public MKLottery getLottery() {
        return lottery;
    }

    public void setLottery(MKLottery lottery) {
        this.lottery = lottery;
    }

}
