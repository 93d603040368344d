/*
 * Sums per-store counts and amounts into cart-wide totals when the store list is set, and exposes
 * those totals and the list through getters.
 */
package com.lorbefen.mall.model.cart;

import java.util.ArrayList;
import java.util.List;

public class Cart {
    private int mTotalNum = 0;
    private int mSelectItemNum = 0;
    private int mSelectItemTypeNumber = 0;
    private long mTotalPrice = 0;
    private long mTotalServicePrice = 0;
    private long mTotalTaxFee = 0;

    private List<Store> mStoreList = new ArrayList<>();

    /**
     * Keeps the given list itself and adds each store's six figures onto the running totals, which
     * start at zero and are not reset here; for two stores with total prices 300 and 200,
     * getmTotalPrice rises by 500.
     */
    public void setmStoreList(List<Store> list){
        mStoreList = list;
        for(Store store : list){
            mTotalNum += store.getmTotalNum();
            mSelectItemNum += store.getmSelectItemNum();
            mSelectItemTypeNumber += store.getmSelectItemTypeNumber();
            mTotalPrice += store.getmTotalPrice();
            mTotalServicePrice += store.getmTotalServicePrice();
            mTotalTaxFee += store.getmTotalTaxFee();
        }
    }

    public int getmTotalNum() {
        return mTotalNum;
    }

    public int getmSelectItemNum() {
        return mSelectItemNum;
    }

    public int getmSelectItemTypeNumber() {
        return mSelectItemTypeNumber;
    }

    public long getmTotalPrice() {
        return mTotalPrice;
    }

    public long getmTotalTaxFee() {
        return mTotalTaxFee;
    }

    public List<Store> getmStoreList() {
        return mStoreList;
    }

    public long getmTotalServicePrice() {
        return mTotalServicePrice;
    }
}
