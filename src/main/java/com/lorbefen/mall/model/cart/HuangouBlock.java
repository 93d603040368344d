/*
 * Collects wraps whose Huangou entries match. The block keeps the first wrap's Huangou list as its
 * own, and narrows a copy of that wrap's Manjian entries to those that every added wrap shares.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;

import java.util.ArrayList;
import java.util.List;

public class HuangouBlock {
    private List<CartItemWrap> mHuangouBaseItemList = new ArrayList<>(); // 有黄购信息的商品列表
    /**
     * This is the first added wrap's own list object, not a copy.
     */
    private List<MKItemDiscountInfo> mHuangouDiscountInfoList; // 同一个块上的黄购信息

    private List<MKItemDiscountInfo> mManjianDiscountInfoList; // 同一个块上的满减信息(满减+)

    public List<MKItemDiscountInfo> getmHuangouDiscountInfoList() {
        return mHuangouDiscountInfoList;
    }

    public List<CartItemWrap> getmHuangouBaseItemList() {
        return mHuangouBaseItemList;
    }

    public List<MKItemDiscountInfo> getmManjianDiscountInfoList() {
        return null;
    }

    public void addHuangouItem(CartItemWrap cartItemWrap){
        mHuangouBaseItemList.add(cartItemWrap);
        if(mHuangouDiscountInfoList == null){
            mHuangouDiscountInfoList = cartItemWrap.getmHuangouList();
        }
        // Copying keeps the removals below from changing the first wrap's Manjian list. If the
        // first wrap has no Manjian entries, this list stays null and later wraps are never
        // intersected.
        if(mHuangouBaseItemList.size() == 1){ // 如果是第一个元素，那么需要记录原始的满减规则
            if(cartItemWrap.getmManjianInfoList() != null && cartItemWrap.getmManjianInfoList().size() != 0){
                mManjianDiscountInfoList = new ArrayList<>();
                for(MKItemDiscountInfo manjianInfo : cartItemWrap.getmManjianInfoList()){
                    mManjianDiscountInfoList.add(manjianInfo);
                }
            }
        }
        // Keeps only entries found by reference in the added wrap's Manjian list: [A,B] from the
        // first wrap and [B,C] from the second leave [B]. Not advancing after a removal checks the
        // entry that shifted into that slot.
        if(mManjianDiscountInfoList != null && mManjianDiscountInfoList.size() != 0){
            int start = 0;
            while (start < mManjianDiscountInfoList.size()){
                MKItemDiscountInfo selfCurrent = mManjianDiscountInfoList.get(start);
                boolean find = false;
                for(MKItemDiscountInfo one : cartItemWrap.getmManjianInfoList()){
                    if(selfCurrent == one){
                        find = true;
                        break;
                    }

                }

                if(!find) {
                    mManjianDiscountInfoList.remove(start);
                }else {
                    start++;
                }
            }
        }
    }
}
