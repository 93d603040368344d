/*
 * Holds the same four groups as CartShopWrap: plain items, Manjian blocks, Huangou blocks and
 * sale-set blocks. It builds nothing itself, and each list starts empty and is replaced only
 * through its setter. The getters return the stored lists themselves, so a caller that modifies
 * one changes this object's contents.
 */
package com.lorbefen.mall.model.cart;

import java.util.ArrayList;
import java.util.List;

public class SingleShopCart {
    private List<CartItemWrap> mNormalItemList = new ArrayList<>();
    private List<ManjianBlock> mManjianBlockList = new ArrayList<>();
    private List<HuangouBlock> mHuangouBlocklist = new ArrayList<>();
    private List<SaleSetBlock> mSaleSetBlockList = new ArrayList<>();

    public List<CartItemWrap> getmNormalItemList() {
        return mNormalItemList;
    }

    public void setmNormalItemList(List<CartItemWrap> mNormalItemList) {
        this.mNormalItemList = mNormalItemList;
    }

    public List<ManjianBlock> getmManjianBlockList() {
        return mManjianBlockList;
    }

    public void setmManjianBlockList(List<ManjianBlock> mManjianBlockList) {
        this.mManjianBlockList = mManjianBlockList;
    }

    public List<HuangouBlock> getmHuangouBlocklist() {
        return mHuangouBlocklist;
    }

    public void setmHuangouBlocklist(List<HuangouBlock> mHuangouBlocklist) {
        this.mHuangouBlocklist = mHuangouBlocklist;
    }

    public List<SaleSetBlock> getmSaleSetBlockList() {
        return mSaleSetBlockList;
    }

    public void setmSaleSetBlockList(List<SaleSetBlock> mSaleSetBlockList) {
        this.mSaleSetBlockList = mSaleSetBlockList;
    }
}
