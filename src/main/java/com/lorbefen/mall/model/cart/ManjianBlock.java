/*
 * Groups wraps that share the same Manjian entries. The first added wrap's own list, not a copy,
 * becomes the block's entry list, and later wraps don't change it.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;

import java.util.ArrayList;
import java.util.List;

public class ManjianBlock {
    private List<CartItemWrap> mManjianItemList = new ArrayList<>();
    private List<MKItemDiscountInfo> mManjianInfoList;

    public void addManjianItem(CartItemWrap cartItemWrap){
        mManjianItemList.add(cartItemWrap);
        if(mManjianInfoList == null){
            mManjianInfoList = cartItemWrap.getmManjianInfoList();
        }
    }

    public List<MKItemDiscountInfo> getmManjianInfoList() {
        return mManjianInfoList;
    }

    public List<CartItemWrap> getmManjianItemList() {
        return mManjianItemList;
    }
}
