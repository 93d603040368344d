/*
 * Collects the payload for placing one or more orders at once. It holds a list of per-shop orders
 * plus a payment id and the point and balance amounts used. Settlement rows fill it in through
 * their processRequest calls.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.order.get.MKOrder;

import java.util.ArrayList;
import java.util.List;

public class MultiAddOrderRequest {

    /**
     * Starts as an empty list so rows can look up and edit orders at once. setOrderList replaces
     * it with whatever list is passed in.
     */
    private List<MKOrder> orderList = new ArrayList<MKOrder>();

    /**
     * Stays 0 until a pay-type row copies the chosen id in.
     */
    private int paymentId;
    /**
     * Both amounts stay 0 unless a balance or point row finds a positive used amount.
     */
    private long usePointAmount;
    private long useBalanceAmount;

    public List<MKOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<MKOrder> orderList) {
        this.orderList = orderList;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public long getUsePointAmount() {
        return usePointAmount;
    }

    public void setUsePointAmount(long usePointAmount) {
        this.usePointAmount = usePointAmount;
    }

    public long getUseBalanceAmount() {
        return useBalanceAmount;
    }

    public void setUseBalanceAmount(long useBalanceAmount) {
        this.useBalanceAmount = useBalanceAmount;
    }
}
