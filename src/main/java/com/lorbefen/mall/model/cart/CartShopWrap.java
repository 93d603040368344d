/*
 * Splits one shop's cart into display groups: sale-set items, items sharing the same Huangou
 * entries, items sharing the same Manjian entries, and items with neither. The constructor runs
 * decorate at once. decorate wraps every item, attaches matching discount entries, puts each wrap
 * in one category, and then merges wraps with identical entries into blocks. The four resulting
 * lists are replaced as a whole at the end of decorate and can also be swapped through the
 * setters.
 */
package com.lorbefen.mall.model.cart;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.multiple.cart.MKShopCart;

import java.util.ArrayList;
import java.util.List;

public class CartShopWrap {
    private MKShopCart mMkShopCart;
    private List<CartItemWrap> mNormalItemList = new ArrayList<>();
    private List<ManjianBlock> mManjianBlockList = new ArrayList<>();
    private List<HuangouBlock> mHuangouBlocklist = new ArrayList<>();
    private List<SaleSetBlock> mSaleSetBlockList = new ArrayList<>();

    /**
     * The shop cart must be non-null and have item and discount lists, because decorate reads them
     * during construction.
     */
    public CartShopWrap(MKShopCart shopCart){
        mMkShopCart = shopCart;
        decorate();
    }

    public MKShopCart getmMkShopCart() {
        return mMkShopCart;
    }

    /**
     * Replaces only the stored cart; the four lists that decorate built are not rebuilt.
     */
    public void setmMkShopCart(MKShopCart mMkShopCart) {
        this.mMkShopCart = mMkShopCart;
    }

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

    private void decorate(){
        List<MKCartItem> cartItemList = mMkShopCart.getItem_list();
        List<CartItemWrap> wholeCartItemWraps = new ArrayList<>();

        List<CartItemWrap> mManjianItemWraps = new ArrayList<>();
        List<CartItemWrap> mHuangouItemWraps = new ArrayList<>();
        List<CartItemWrap> mSaleSetItemWraps = new ArrayList<>();
        List<CartItemWrap> mNormalItemWraps = new ArrayList<>();

        for(MKCartItem cartItem : cartItemList){
            CartItemWrap wrap = new CartItemWrap(cartItem);
            // Sale-set items go straight to their own list, and no discount entries are matched
            // against them.
            if(cartItem.isSaleSet()) {
                mSaleSetItemWraps.add(wrap);
            }else {
                // Every discount entry of the shop is checked against the item, so one item can
                // collect several Huangou and several Manjian entries in this loop.
                for(MKItemDiscountInfo itemDiscountInfo : mMkShopCart.getDiscount_info_list()){
                    List<MKItemMarketItem> discountItems = itemDiscountInfo.getItem_list();

                    if(itemDiscountInfo.getMarket_activity().isHuangou()){
                        // An entry with an empty item list applies to every non-sale-set item in
                        // the shop. Otherwise it applies only when one of its listed items has the
                        // same item uid, and the break adds it at most once per item.
                        if(discountItems.size() == 0){
                            wrap.addHuangouInfo(itemDiscountInfo);
                        }else {
                            for(MKItemMarketItem item : discountItems){
                                if(cartItem.getItem_uid().equals(item.getItem_uid())){
                                    wrap.addHuangouInfo(itemDiscountInfo);
                                    break;
                                }
                            }
                        }
                    }else  if(!itemDiscountInfo.getMarket_activity().isSaleSet() &&itemDiscountInfo.getMarket_activity().isManjian()){
                        if(discountItems.size() == 0){
                            wrap.addManjianInfo(itemDiscountInfo);
                        }else {
                            for(MKItemMarketItem item : discountItems){
                                if(cartItem.getItem_uid().equals(item.getItem_uid())) {
                                    wrap.addManjianInfo(itemDiscountInfo);
                                    break;
                                }
                            }
                        }
                    }
                }

                wholeCartItemWraps.add(wrap);
                // Huangou takes precedence: a wrap with both kinds of entries joins the Huangou
                // group, and HuangouBlock then handles its Manjian entries.
                if(wrap.getmHuangouList().size() > 0){
                    mHuangouItemWraps.add(wrap);
                }else if(wrap.getmManjianInfoList().size() > 0){
                    mManjianItemWraps.add(wrap);
                }else {
                    mNormalItemWraps.add(wrap);
                }
            }
        }

        // These helpers remove wraps from the lists they receive, so the temporary lists are empty
        // afterwards.
        List<HuangouBlock> huangouBlockList = makeHuangouBlockList(mHuangouItemWraps);
        List<ManjianBlock> manjianBlockList = makeManjianBlockList(mManjianItemWraps);
        List<SaleSetBlock> saleSetBlocks = makeSaleSetBlockList(mSaleSetItemWraps);

        mHuangouBlocklist = huangouBlockList;
        mManjianBlockList = manjianBlockList;
        mSaleSetBlockList = saleSetBlocks;
        mNormalItemList = mNormalItemWraps;
    }

    private List<SaleSetBlock> makeSaleSetBlockList(List<CartItemWrap> mSaleSetItemWraps){
        List<SaleSetBlock> saleSetBlocks = new ArrayList<>();
        for(CartItemWrap wrap : mSaleSetItemWraps){
            SaleSetBlock saleSetBlock = new SaleSetBlock();
            saleSetBlock.set(wrap);
            saleSetBlocks.add(saleSetBlock);
        }
        return saleSetBlocks;
    }

    /**
     * Groups wraps greedily. The first remaining wrap opens a block, and every later wrap whose
     * Huangou entries match it by isHuangoInfoEqual joins the block and is removed. For wraps
     * X[A], Y[B], Z[A] this gives {X,Z} then {Y}.
     */
    private List<HuangouBlock> makeHuangouBlockList(List<CartItemWrap> mHuangouItemWraps){
        List<HuangouBlock> huangouBlocks = new ArrayList<>();
        while (mHuangouItemWraps.size() > 0) {
            HuangouBlock huangouBlock = new HuangouBlock();
            CartItemWrap cartItemWrap = mHuangouItemWraps.get(0);
            huangouBlock.addHuangouItem(cartItemWrap);
            mHuangouItemWraps.remove(0);

            // 对黄购信息相同的进行合并
            int start = 0;
            while (start < mHuangouItemWraps.size()) {
                if (cartItemWrap.isHuangoInfoEqual(mHuangouItemWraps.get(start))) {
                    huangouBlock.addHuangouItem(mHuangouItemWraps.get(start));
                    mHuangouItemWraps.remove(start);
                    // After a removal the next wrap has shifted into index start, so the index is
                    // not advanced.
                    continue;
                }
                start++;
            }
            huangouBlocks.add(huangouBlock);
        }
        return huangouBlocks;
    }

    /**
     * Works like makeHuangouBlockList but compares Manjian entries with isManjianInfoEqual.
     */
    private List<ManjianBlock> makeManjianBlockList(List<CartItemWrap> mManjianItemWraps){
        List<ManjianBlock> manjianBlocks = new ArrayList<>();
        while (mManjianItemWraps.size() > 0) {
            ManjianBlock manjianBlock = new ManjianBlock();
            CartItemWrap cartItemWrap = mManjianItemWraps.get(0);
            manjianBlock.addManjianItem(cartItemWrap);
            mManjianItemWraps.remove(0);
            // 对所有的满减信息相同的进行合并
            int start = 0;
            while (start < mManjianItemWraps.size()) {
                if (cartItemWrap.isManjianInfoEqual(mManjianItemWraps.get(start))) {
                    manjianBlock.addManjianItem(mManjianItemWraps.get(start));
                    mManjianItemWraps.remove(start);
                    continue;
                }
                start++;
            }
            manjianBlocks.add(manjianBlock);
        }
        return manjianBlocks;
    }
}
