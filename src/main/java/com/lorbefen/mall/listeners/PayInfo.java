/*
 * Describes the outcome of a payment that is passed to PayCallback implementations. Instances are
 * built through Builder, usually started from success() or fail(). Those presets set the success
 * flag and a default errDesc message, and callers chain payType, orderUid, amount and orderType
 * before build(). errDesc is a public field with no accessor, which RechargeBalanceCallback reads
 * directly.
 */
package com.lorbefen.mall.listeners;

import com.brilelia.lib.business.order.pay.MKPay;
import com.lorbefen.mall.constant.OrderType;

import java.io.Serializable;

/**
 * 支付信息回调类
 */
public class PayInfo implements Serializable {
    /** true表示支付成功， false表示支付失败 */
    private boolean success;
    /** 支付方式， 取值参见{@link MKPay}{@link MKPay.MKPayTypeDef} */
    private int payType;
    /** 交易金额 */
    private long amount;
    /** 订单UID */
    private String orderUid;
    /** 错误信息 */
    public String errDesc;
    /** 订单类型 取值为OrderType*/
    private int orderType;


    /**
     * Copies every Builder field once, so later changes to the Builder do not affect this
     * instance.
     */
    public PayInfo(Builder builder) {
        this.success = builder.success;
        this.payType = builder.payType;
        this.amount = builder.amount;
        this.orderUid = builder.orderUid;
        this.errDesc = builder.errDesc;
        this.orderType = builder.orderType;
    }

    public String getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(String orderUid) {
        this.orderUid = orderUid;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(@MKPay.MKPayTypeDef int payType) {
        this.payType = payType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Starts a Builder with success true and the success message preset as errDesc; callers then
     * add payType, orderUid and amount before build().
     */
    public static Builder success(){
        return new Builder().success(true).errDesc("支付成功");
    }

    /**
     * Like success(), but with success false and the failure message preset; a later errDesc()
     * call on the Builder replaces that message.
     */
    public static Builder fail(){
        return new Builder().success(false).errDesc("支付失败");
    }

    public static class Builder{
        private boolean success;
        private int payType;
        private String orderUid;
        /**
         * Defaults to the NORMAL type value, so a caller that never calls orderType() still gets
         * it. Unset payType and amount default to 0, and orderUid defaults to null.
         */
        private int orderType = OrderType.NORMAL.getTypeValue();
        private long amount;
        private String errDesc;

        public Builder success(boolean success){
            this.success = success;
            return this;
        }

        public Builder payType(@MKPay.MKPayTypeDef int payType){
            this.payType = payType;
            return this;
        }

        public Builder orderUid(String orderUid){
            this.orderUid = orderUid;
            return this;
        }

        public Builder orderType(int orderType){
            this.orderType = orderType;
            return this;
        }

        public Builder amount(long amount){
            this.amount = amount;
            return this;
        }

        public Builder errDesc(String errDesc){
            this.errDesc = errDesc;
            return this;
        }

        /**
         * Each call creates a new PayInfo from the current values, so one Builder can produce
         * several instances.
         */
        public PayInfo build(){
            return new PayInfo(this);
        }
    }
}
