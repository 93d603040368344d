package com.lorbefen.mall.policy;

/**
 * 策略接口
 */
public interface Policy {

}
