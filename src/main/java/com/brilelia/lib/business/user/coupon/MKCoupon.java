/*
 * Serializable coupon bean holding ids, scope, status, amounts, validity times as strings,
 * properties, a count and a local selection flag. The public constants give values for callers to
 * compare with status and scope, but no method here uses them. Every setter stores its argument
 * unchecked, so status and scope may hold values outside those constants.
 */
package com.brilelia.lib.business.user.coupon;

import java.io.Serializable;
import java.util.List;

public class MKCoupon implements Serializable {
    /**
     * These status constants match the values listed on the status field: 30, 40, 50 and 60. They
     * are not declared in numeric order.
     */
    public static final int STATUS_FREEZE = 40;
    public static final int STATUS_UNUSED = 30;
    public static final int STATUS_USED = 50;
    public static final int STATUS_EXPIRED = 60;
    public static final int COUPON_PAGE_SHOW_NUM = 15;
    /**
     * Values to compare with scope; setScope accepts any int, so a scope matching neither constant
     * can still be stored.
     */
    public static final int SCOPE_ALL_SHOP = 3;
    public static final int SCOPE_SPECIFY_ITEM = 4;
    private String activity_coupon_uid;    //活动优惠券UID
    private int scope;    //作用范围
    private String activity_uid;   //促销活动UID
    private String desc;  //优惠券描述
    /**
     * Start and end times are raw strings and nothing here parses them, so an expiry check has to
     * parse them first.
     */
    private String start_time;
    private String end_time;
    /**
     * Counts and amounts are longs; this class does no arithmetic on them.
     */
    private long total_count;    //优惠券发放总数
    private long discount_amount;    //优惠金额
    private String content;        //内容说明
    private String name;           //活动名称
    private String tool_code;      // 营销工具code
    private String coupon_uid;     //优惠券UID
    private int lifecycle;         //生命周期
    private int status;            //代金券状态 30-领用；40-冻结；50-已使用；60-过期
    private long consume;
    /**
     * Null until set; the getter builds no empty list.
     */
    private List<MKProperty> property_list;
    /**
     * Stored as given, with no link to total_count or status.
     */
    private int number;
    private boolean select;//本地字段，是否选择

    public String getActivity_uid() {
        return activity_uid;
    }

    public void setActivity_uid(String activity_uid) {
        this.activity_uid = activity_uid;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getActivity_coupon_uid() {
        return this.activity_coupon_uid;
    }

    public void setActivity_coupon_uid(String activity_coupon_uid) {
        this.activity_coupon_uid = activity_coupon_uid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTotal_count() {
        return total_count;
    }

    public void setTotal_count(long total_count) {
        this.total_count = total_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public int getLifecycle() {
        return this.lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return this.end_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public void setCoupon_uid(String coupon_uid) {
        this.coupon_uid = coupon_uid;
    }

    public String getCoupon_uid() {
        return this.coupon_uid;
    }

    public void setProperty_list(List<MKProperty> property_list) {
        this.property_list = property_list;
    }

    public List<MKProperty> getProperty_list() {
        return this.property_list;
    }

    public void setTool_code(String tool_code) {
        this.tool_code = tool_code;
    }

    public String getTool_code() {
        return this.tool_code;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public long getDiscount_amount() {
        return this.discount_amount;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Changes only this local flag, which starts false; it does not change status.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getNumber() {
        return number;
    }

    public boolean isSelect() {
        return select;
    }
}
