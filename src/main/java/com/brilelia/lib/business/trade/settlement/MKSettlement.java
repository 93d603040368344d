/*
 * Serializable result of a settlement: whole-number amounts as longs, a free-postage flag kept as
 * an int, separate lists of bought items and gifts, two discount arrays, wealth accounts and extra
 * higo info. The class derives nothing itself. Each getter returns the stored reference, so lists
 * and arrays are shared with the caller, and each field is null or zero until its setter runs.
 * MKSettlementResponse reaches it through MKSettlementInfo.getSettlement_info.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;
import java.util.List;

public class MKSettlement implements Serializable {
    /**
     * The amounts are independent fields; nothing here recomputes one from another, for example
     * total_price from item_list, so any consistency comes from whoever fills them.
     */
    private long discount_amount;              // 优惠金额
    private long exchange_amount;              // 兑换金额
    private long total_price;                  // 商品总价
    private long delivery_fee;                 // 运费
    /**
     * An int rather than a boolean, with no constants here naming its values, so callers decide
     * which value means free postage.
     */
    private int free_postage;                  // 是否免邮
    private long saved_postage;                // 省运费
    private long member_discount_amount;       // 会员优惠金额
    /**
     * Bought items and gifts are held in separate lists; a caller wanting every line must read
     * both and handle either being null.
     */
    private List<MKItemMarketItem> item_list;
    private List<MKItemMarketItem> gift_list;
    /**
     * The two discount fields are arrays, not lists; their getters return the same array, so a
     * caller's element changes show through on this object.
     */
    private MKItemDiscountInfo[] discount_info_list;// 优惠信息列表
    private MKItemDiscountInfo[] direct_discount_list;
    /**
     * Null until set, like every reference field here; no empty default is created on read.
     */
    private MKWealth[] wealth_account_list;
    private HigoExtraInfo higo_extra_info;

    public long getMember_discount_amount() {
        return member_discount_amount;
    }

    public void setMember_discount_amount(long member_discount_amount) {
        this.member_discount_amount = member_discount_amount;
    }

    public List<MKItemMarketItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<MKItemMarketItem> gift_list) {
        this.gift_list = gift_list;
    }

    public List<MKItemMarketItem> getItem_list() {
        return item_list;
    }

    public void setItem_list(List<MKItemMarketItem> item_list) {
        this.item_list = item_list;
    }

    public int getFree_postage() {
        return free_postage;
    }

    public void setFree_postage(int free_postage) {
        this.free_postage = free_postage;
    }

    public long getSaved_postage() {
        return saved_postage;
    }

    public void setSaved_postage(long saved_postage) {
        this.saved_postage = saved_postage;
    }

    public long getTotal_price() {
        return total_price;
    }

    public void setTotal_price(long total_price) {
        this.total_price = total_price;
    }

    public long getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(long delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public long getExchange_amount() {
        return exchange_amount;
    }

    public void setExchange_amount(long exchange_amount) {
        this.exchange_amount = exchange_amount;
    }

    public MKItemDiscountInfo[] getDiscount_info_list() {
        return discount_info_list;
    }

    public void setDiscount_info_list(MKItemDiscountInfo[] discount_info_list) {
        this.discount_info_list = discount_info_list;
    }

    public MKItemDiscountInfo[] getDirect_discount_list() {
        return direct_discount_list;
    }

    public void setDirect_discount_list(MKItemDiscountInfo[] direct_discount_list) {
        this.direct_discount_list = direct_discount_list;
    }

    public MKWealth[] getWealth_account_list() {
        return wealth_account_list;
    }

    public void setWealth_account_list(MKWealth[] wealth_account_list) {
        this.wealth_account_list = wealth_account_list;
    }

    public HigoExtraInfo getHigo_extra_info() {
        return higo_extra_info;
    }

    public void setHigo_extra_info(HigoExtraInfo higo_extra_info) {
        this.higo_extra_info = higo_extra_info;
    }
}
