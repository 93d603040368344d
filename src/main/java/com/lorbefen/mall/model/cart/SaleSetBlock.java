/*
 * Pairs a sale-set package item with a wrap for each item in its activity info; the sub-item wraps
 * carry no discount entries.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.trade.cart.MKCartItem;

import java.util.ArrayList;
import java.util.List;

public class SaleSetBlock {
    CartItemWrap mSaleSetPackageItem; // 套餐商品
    List<CartItemWrap> mSaleSetSubItemList = new ArrayList<>(); // 套餐中的商品

    public CartItemWrap getmSaleSetPackageItem() {
        return mSaleSetPackageItem;
    }

    /**
     * The package's cart item must have activity info with an item list.
     */
    public void set(CartItemWrap cartItemWrap){
        mSaleSetPackageItem = cartItemWrap;
        for(MKCartItem item : mSaleSetPackageItem.getMkCartItem().getActivity_info().getItem_list()){
            mSaleSetSubItemList.add(new CartItemWrap(item));
        }
    }

    public List<CartItemWrap> getmSaleSetSubItemList() {
        return mSaleSetSubItemList;
    }
}
