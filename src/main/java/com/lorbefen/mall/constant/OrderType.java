/*
 * Order kinds, each with a fixed int code from 1 to 11.
 */
package com.lorbefen.mall.constant;

public enum OrderType {
    NORMAL(1),
    GROUP_BUY(2),
    SECOND_KILL(3),
    AUCTION(4),
    AUCTION_DEPOSIT(5),
    RECHARGE(6),
    LOTTERY_LOSE(7),
    LOTTERY_WIN(8),
    BOSS_MANAGE(9),
    SHUNDAI(10),
    RECHARGE_BALANCE(11);
    private int typeValue;

    OrderType(int type) {
        this.typeValue = type;
    }

    public int getTypeValue() {
        return typeValue;
    }

    /**
     * True only for codes 7 and 8; any other int, known or not, gives false.
     */
    public static boolean isLotteryOrder(int type) {
        return type == LOTTERY_LOSE.getTypeValue() || type == LOTTERY_WIN.getTypeValue();
    }
}
