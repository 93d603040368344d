/*
 * Wraps one cart item with the Huangou and Manjian discount entries that CartShopWrap attaches to
 * it, and compares two wraps' entry lists so that items with matching discounts can be grouped
 * into one block.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.trade.cart.MKCartItem;

import java.util.ArrayList;
import java.util.List;

public class CartItemWrap {
    MKCartItem mkCartItem;
    /**
     * Filled only through addHuangouInfo; the getter hands out this same list, so blocks built
     * from it share it.
     */
    List<MKItemDiscountInfo> mHuangouList = new ArrayList<>();
    List<MKItemDiscountInfo> mManjianInfoList = new ArrayList<>();

    public CartItemWrap(MKCartItem cartItem) {
        mkCartItem = cartItem;
    }

    public void addHuangouInfo(MKItemDiscountInfo discountInfo){
        mHuangouList.add(discountInfo);
    }

    public void addManjianInfo(MKItemDiscountInfo discountInfo){
        mManjianInfoList.add(discountInfo);
    }

    public List<MKItemDiscountInfo> getmHuangouList() {
        return mHuangouList;
    }

    public List<MKItemDiscountInfo> getmManjianInfoList() {
        return mManjianInfoList;
    }

    public MKCartItem getMkCartItem() {
        return mkCartItem;
    }

    /**
     * Returns true when both lists have the same size and each entry here is the same object, by
     * reference, as some entry in the other list; order is ignored, so [A,B] matches [B,A], while
     * [A] against [A,B] fails on size. Two empty lists count as equal.
     */
    public boolean isHuangoInfoEqual(CartItemWrap other){
        if(mHuangouList.size() == other.getmHuangouList().size()){
            boolean equal = true;
            for(MKItemDiscountInfo itemDiscountInfo : mHuangouList){
                boolean find_info = false;
                for(MKItemDiscountInfo otherInfo : other.getmHuangouList()){
                    if(itemDiscountInfo == otherInfo){
                        find_info = true;
                        break;
                    }
                }
                if(!find_info){
                    equal = false;
                    break;
                }
            }
            return equal;
        }else {
            return false;
        }
    }

    /**
     * Applies the same size and reference-identity test as isHuangoInfoEqual, here to the Manjian
     * lists.
     */
    public boolean isManjianInfoEqual(CartItemWrap other){
        if(mManjianInfoList.size() == other.getmManjianInfoList().size()){
            boolean equal = true;
            for(MKItemDiscountInfo itemDiscountInfo : mManjianInfoList){
                boolean find_info = false;
                for(MKItemDiscountInfo otherInfo : other.getmManjianInfoList()){
                    if(itemDiscountInfo == otherInfo){
                        find_info = true;
                        break;
                    }
                }
                if(!find_info){
                    equal = false;
                    break;
                }
            }
            return equal;
        }else {
            return false;
        }
    }
}
