/*
 * Sorts one shop's cart items into selected and unselected lists and keeps running counts and
 * amounts for the selected ones, including service prices and, for Higo items, a tax fee. Through
 * HigoData it reports goods plus services as the total price, and that sum plus the tax fee as the
 * order price. Cart sums these figures across stores.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.lorbefen.mall.model.higo.HigoData;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车模块中，对每一个店铺的包装类
 */
public class Store implements HigoData{
    private List<MKCartItem> mSelectedCartItem = new ArrayList<>();
    private List<MKCartItem> mUnSelectedCartItem = new ArrayList<>();

    private int mTotalNum = 0;
    private int mSelectItemNum = 0;
    /**
     * Grows by one for each selected item added, whatever its quantity.
     */
    private int mSelectItemTypeNumber = 0;// 选中的不同SKU的数量
    private long mTotalPrice = 0;
    private long mTotalServicePrice = 0;
    private long mTotalTaxFee = 0;
    private int mSelectedHigoNum = 0;

    private CartShopWrap mCartShopWrap;

    public Store(CartShopWrap shopWrap){
        mCartShopWrap = shopWrap;
    }

    /**
     * Every item adds its quantity to the total count, but only selected items feed the other
     * figures. For price 1000, quantity 2 and two services priced 100 and 50, it adds 2000 to the
     * goods total and 300 to the service total.
     */
    public void addCartItem(MKCartItem cartItem, boolean selected){
        int count = cartItem.getNumber();
        mTotalNum += count;
        if(selected){
            mSelectedCartItem.add(cartItem);
            mSelectItemNum += count;
            mSelectItemTypeNumber++;

            long price = NumberUtil.strToLong(cartItem.getWireless_price());
            long allPrice = price * count;
            long priceService = 0;
            for(ItemService itemService : cartItem.getService_list()){
                priceService += itemService.getService_price();
            }
            mTotalServicePrice += priceService * count;

            mTotalPrice += allPrice;

            // The tax fee comes from Higos.calculateTaxFee with the unit price, the per-unit
            // service sum and the quantity, and is added as returned.
            if(cartItem.peekIsHigo()){
                mSelectedHigoNum += count;
                long taxFee = Higos.calculateTaxFee(price,priceService, cartItem.getHigo_extra_info(),count);
                mTotalTaxFee += taxFee;
            }
        }else {
            mUnSelectedCartItem.add(cartItem);
        }
    }

    public int getmSelectedHigoNum() {
        return mSelectedHigoNum;
    }

    public List<MKCartItem> getmSelectedCartItem() {
        return mSelectedCartItem;
    }

    public List<MKCartItem> getmUnSelectedCartItem() {
        return mUnSelectedCartItem;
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

    public long getmTotalServicePrice() {
        return mTotalServicePrice;
    }

    @Override
    public long getTotalPrice() {
        return mTotalPrice + mTotalServicePrice;
    }

    @Override
    public int getHigoItemNum() {
        return mSelectedHigoNum;
    }

    @Override
    public long getOrderPrice() {
        return mTotalPrice + mTotalServicePrice + mTotalTaxFee;
    }
}
