package com.lorbefen.mall.event;

/**
 * 刷新抽奖卡
 */
public class RefreshLotteryEvent {
}
