/*
 * Holds one shop's part of the settlement page. update(MKShopSettlementInfo) takes in the server's
 * shop settlement, appends suit, barter and gift items to the item list and picks coupons. The
 * private update() then recomputes the shop amount and subtotal and tells the parent
 * SettlementAdapterData to recompute. User choices (coupon, delivery type, store, pickup fields,
 * remark) live in fields. setUsedCoupon recomputes at once, while delivery type and store changes
 * only post SettlementRefreshEvent on the EventBus. getList() turns the current state into the
 * ordered rows of the page.
 */
package com.lorbefen.mall.adapter.settlement;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketActivity;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.item.get.MKItemShopInfo;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.settlement.MKSettlement;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.multiple.settlement.MKShopSettlementInfo;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.adapter.settlement.pojo.SCouponDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryFeeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDividerDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SRemarkDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SSelfPickupItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SShopTitleDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SStoreDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SSubtotalDTO;

import java.util.ArrayList;
import java.util.List;

public class ShopData {
    /**
     * Parent data object; the private update() calls its update() after every recomputation so
     * totals above the shop level follow.
     */
    private final SettlementAdapterData superData;
    /**
     * Server item list for this shop, with suit main items, suit and barter target items and gifts
     * appended by update(MKShopSettlementInfo); getList() walks it in order.
     */
    private List<MKItemMarketItem> itemList;
    private List<MKCoupon> couponList;
    /**
     * Selected coupon; kept across refreshes only while a coupon with the same uid is in the new
     * list.
     */
    private MKCoupon usedCoupon;
    private int supportDelivery,supportPickup;//1-支持，0-不支持

    private float taxRate;//税率
    private long finalTaxFee;//总税费

    /**
     * Value 2 is treated as pickup: no delivery fee, plus store and pickup rows. Value 3 sets the
     * express flag on the delivery fee row. Not reset by update(MKShopSettlementInfo).
     */
    private int chooseDeliveryType = 1;//默认选中快递
    private MKStore chooseStore;

    private String pickupName, pickupPhone, pickupTime;
    private MKItemShopInfo shopInfo;

    /**
     * After update(MKShopSettlementInfo) it no longer includes the first coupon's amount; see the
     * subtraction there.
     */
    private long discountAmount;//优惠券优惠的（包含直接优惠工具和优惠券）

    /**
     * After the private update() this holds the shop's payable amount: item price plus delivery
     * fee and tax, minus discounts. It can be negative before the subtotal clamps it.
     */
    private long itemTotalPrice;
    private long deliveryFee;
    /**
     * 商品总价，item的总价，不包含活动优惠
     */
    private long normalItemTotalPrice;
    private int itemCount;

    private String remark;
    /**
     * 小计价格
     */
    private long subtotal;

    /**
     * 换购和组合套装的总价
     */
    private long saleSetTotalPrice;

    ShopData(SettlementAdapterData data) {
        this.superData = data;
    }

    void update(MKShopSettlementInfo settlementInfo) {
        MKSettlement shopSettlement = settlementInfo.getSettlement_info();
        shopInfo = settlementInfo.getShop_info();
        itemList = shopSettlement.getItem_list();
        // Reset on each refresh because the loop below accumulates into it.
        saleSetTotalPrice = 0l;
        MKItemDiscountInfo[] directInfo = shopSettlement.getDirect_discount_list();

        // Only BarterTool and SuitTool activities are handled; other direct discounts add no
        // items.
        for (MKItemDiscountInfo discountInfo : directInfo) {
            MKItemMarketActivity activity = discountInfo.getMarket_activity();
            if (activity != null && ("BarterTool".equals(activity.getTool_code())
                    || "SuitTool".equals(activity.getTool_code()))) {
                //该活动是限定组合或者限定换购
                if (!"BarterTool".equals(activity.getTool_code())) {//不是换购 添加组合主商品
                    final List<MKItemMarketItem> activityItemList = activity.getItem_list();
                    if (activityItemList != null && activityItemList.size() > 0) {
                        for (MKItemMarketItem item : activityItemList) {

                            // Suit main items become hidden rows, and their unit prices (not
                            // multiplied by number) go into saleSetTotalPrice. That sum is taken
                            // out of the total below and added back to the subtotal. Two main
                            // items at 2000 and 1000 give 3000.
                            saleSetTotalPrice += item.getUnit_price();
                            item.setShowInSettlement(false);
                            itemList.add(item);
                        }
                    }
                }
                final List<MKItemMarketItem> activityItemList = activity.getTarget_item_list();
                if (activityItemList != null && activityItemList.size() > 0) {//添加配赠品/组合商品/换购商品
                    for (MKItemMarketItem item : activityItemList) {
                        item.setIgnoredOnProcessOrder("SuitTool".equals(activity.getTool_code()));//组合商品要做特殊处理，在设置中不显示，在购物车订单列表中显示
                        if ("BarterTool".equals(activity.getTool_code())) {
                            item.setUnit_price(discountInfo.getDiscount_amount());//换购商品 用户提交订单时，需要将unit_price更新为换购价
                        }
                        itemList.add(item);
                    }
                }
            }
        }
        //添加赠品 -- 单独商品的赠送不需要显示，只是在这里将它的价格设置为0.其他的赠送的在更细节一层上来做过滤
        List<MKItemMarketItem> marketItems = shopSettlement.getGift_list();

        if (marketItems != null && marketItems.size() > 0) {
            for (MKItemMarketItem item : marketItems) {
                // Gifts are priced at 0 so they add nothing where unit prices are summed; their
                // show flag is left as received.
                item.setUnit_price(0);
                itemList.add(item);
            }
        }

        // Counts quantities of shown items only, with a number of 0 or less counted as 1. Shown
        // items with numbers 2 and 0 plus a hidden suit item give 3.
        itemCount = 0;
        for (MKItemMarketItem item : itemList) {
            itemCount += item.isShowInSettlement() ? (item.getNumber() <= 0 ? 1 : item.getNumber()) : 0;//算总数的时候加上要列出来的
        }
        // Rebuilt from scratch on each refresh; holds the first available coupon of each discount
        // info entry.
        couponList = new ArrayList<>();
        supportDelivery = settlementInfo.getSupport_delivery();
        supportPickup = settlementInfo.getSupport_pick_up();
        deliveryFee = shopSettlement.getDelivery_fee();
        // Total 10000 with saleSetTotalPrice 3000 gives 7000. normalItemTotalPrice keeps this base
        // so later recomputations start from it and don't compound.
        normalItemTotalPrice = itemTotalPrice = shopSettlement.getTotal_price() - saleSetTotalPrice;//该商店中商品的总价格，去掉了换购和组合套装的总价
        discountAmount = shopSettlement.getDiscount_amount();
        MKItemDiscountInfo[] discountInfos = shopSettlement.getDiscount_info_list();
        for (MKItemDiscountInfo discountInfo : discountInfos) {
            MKCoupon coupon = discountInfo.getAvailable_coupon_list()[0];//还是可用的时候，默认选中第一个，当在设置页面修改后，选中该次的优惠券
            couponList.add(coupon);
        }
        // Matches the previous selection by coupon uid against the new objects, so the kept coupon
        // is the fresh instance. If none matches, usedCoupon becomes null and the first coupon is
        // chosen below.
        if (usedCoupon != null) {
            MKCoupon kept = null;
            for (MKCoupon coupon : couponList) {
                if (usedCoupon.getCoupon_uid().equals(coupon.getCoupon_uid())) {
                    kept = coupon;
                }
            }
            usedCoupon = kept;
            if (usedCoupon != null) {
                usedCoupon.setSelect(true);
            }
        }
        if (couponList.size() > 0) {
            MKCoupon coupon = couponList.get(0);
            // A coupon the user already picked is kept across refreshes while the new list still
            // contains it. The first coupon is selected only when none is set.
            if (usedCoupon == null) {
                usedCoupon = coupon;
                usedCoupon.setSelect(true);
            }
            // Uses the first coupon's amount; update() subtracts usedCoupon's amount separately.
            // With the default choice, a discount of 1500 and a first coupon of 500 leave 1000
            // here, and update() deducts 1000 + 500 = 1500 in total.
            discountAmount -= coupon.getDiscount_amount();//从优惠工具的总优惠量，扣除默认选中的优惠券的优惠量
        }
        // The store from the server replaces any store chosen before the refresh.
        chooseStore = settlementInfo.getStore_info();

        //针对跨境的税费
        HigoExtraInfo higoInfo = shopSettlement.getHigo_extra_info();
        // Without cross-border info, taxRate and finalTaxFee keep their previous values.
        if(higoInfo != null){
            taxRate = higoInfo.getTax_rate();
            finalTaxFee = higoInfo.getFinal_tax_fee();
        }

        // Recompute last, after every field the calculation reads has been set.
        update();
    }

    /**
     * Recomputes shop totals from the cached fields and pushes the change to the parent; runs at
     * the end of each server refresh and after a coupon change.
     */
    private void update() {
        // Normal 7000, delivery 1000 (type not 2), tax 0, discount 1000 and coupon 500 give 6500.
        itemTotalPrice = normalItemTotalPrice + (chooseDeliveryType == 2 ? 0 : deliveryFee) + finalTaxFee//商品价格 + 跨境的税 + 运费，运费是自提的时候不算，其他的都算
                - discountAmount//减去优惠金额
                - (usedCoupon == null ? 0 : usedCoupon.getDiscount_amount());//最后减去选中的优惠券的优惠金额
        // A negative shop amount counts as 0, then suit main item prices are added back: 6500 +
        // 3000 = 9500. With an amount of -200 the subtotal is just 3000.
        subtotal = (itemTotalPrice > 0 ? itemTotalPrice : 0) + saleSetTotalPrice;//小计 真实价格
        subtotal = subtotal < 0 ? 0 : subtotal;
        superData.update();
    }

    public long getSaleSetTotalPrice() {
        return saleSetTotalPrice;
    }

    public SettlementAdapterData getSuperData() {
        return superData;
    }

    /**
     * 获取留言
     *
     * @return 留言信息
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置留言
     *
     * @param remark 留言信息
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获取商品总价
     *
     * @return 商品总价
     */
    public long getItemTotalPrice() {
        return itemTotalPrice;
    }

    /**
     * 获取优惠价格
     */
    public long getDiscountAmount() {
        return discountAmount;
    }

    /**
     * 获取商铺信息
     *
     * @return 商铺信息
     */
    public MKItemShopInfo getShopInfo() {
        return shopInfo;
    }

    /**
     * 获取商品列表
     *
     * @return 商品列表
     */
    public List<MKItemMarketItem> getItemList() {
        return itemList;
    }

    /**
     * 获取优惠券列表
     *
     * @return 优惠券列表
     */
    public List<MKCoupon> getCouponList() {
        return couponList;
    }

    /**
     * 商家是否支持快递
     *
     * @return true 支持快递
     */
    public boolean isSupportDelivery() {
        return supportDelivery == 1;
    }

    /**
     * 是否支持自提
     *
     * @return true 支持自提
     */
    public boolean isSupportPickup() {
        return supportPickup == 1;
    }

    /**
     * 获取用户当前选择的配送方式
     *
     * @return 配送方式
     */
    public int getChooseDeliveryType() {
        return chooseDeliveryType;
    }

    /**
     * 设置用户当前选择的配送方式
     * @param chooseDeliveryType 配送方式
     */
    public void setChooseDeliveryType(@MKStore.StoreDeliveryType int chooseDeliveryType) {
        // Choosing the same type does nothing. A change does not recompute here; it posts
        // NET_DATA_SET and then REFRESH events for SettlementActivity.
        if (this.chooseDeliveryType != chooseDeliveryType) {
            this.chooseDeliveryType = chooseDeliveryType;
            EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("NET_DATA_SET"));
            EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("REFRESH"));
        }
    }

    /**
     * 税率-跨境
     * @return 税率
     */
    public float getTaxRate(){
        return taxRate;
    }

    /**
     * 获取用户当前选择的自提的商店
     *
     * @return 商店对象
     */
    public MKStore getChooseStore() {
        return chooseStore;
    }

    /**
     * 用户点击自提后，根据地址自动选择的门店，用户可以在选择列表中修改门店
     *
     * @param chooseStore 商店对象
     */
    public void setChooseStore(MKStore chooseStore) {
        // Replaces the store and posts NOTIFY when either store is null or the uids differ, so
        // picking the same store again is a no-op; totals are not recomputed.
        if (getChooseStore() == null || chooseStore == null || !getChooseStore().getStore_uid().equals(chooseStore.getStore_uid())) {
            this.chooseStore = chooseStore;
            EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("NOTIFY"));
        }
    }

    /**
     * 获取自提的用户名
     *
     * @return 用户名
     */
    public String getPickupName() {
        return pickupName;
    }

    /**
     * 设置自提的用户名
     *
     * @param pickupName 用户名
     */
    public void setPickupName(String pickupName) {
        this.pickupName = pickupName;
    }

    /**
     * 获取自提的用户手机号
     *
     * @return 用户手机号
     */
    public String getPickupPhone() {
        return pickupPhone;
    }

    /**
     * 设置自提用户手机号
     *
     * @param pickupPhone 用户手机号
     */
    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    /**
     * 获取自提时间
     *
     * @return 自提时间
     */
    public String getPickupTime() {
        return pickupTime;
    }

    /**
     * 设置自提时间
     *
     * @param pickupTime 自提时间
     */
    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     * 获取用户选择使用的优惠券
     *
     * @return 优惠券对象
     */
    public MKCoupon getUsedCoupon() {
        return usedCoupon;
    }

    /**
     * 用户修改了使用优惠券
     *
     * @param usedCoupon 使用的优惠券对象
     */
    public void setUsedCoupon(MKCoupon usedCoupon, ArrayList<MKCoupon> couponList) {
        // Takes over the given list. A coupon is flagged selected only when its uid equals the
        // chosen one, and null clears every flag; then totals are recomputed and NOTIFY is posted.
        this.couponList = couponList;
        this.usedCoupon = usedCoupon;
        for (MKCoupon coupon : this.couponList) {
            coupon.setSelect(usedCoupon != null && usedCoupon.getCoupon_uid().equals(coupon.getCoupon_uid()));
        }
        update();
        EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("NOTIFY"));
    }

    /**
     * 获取配送费
     *
     * @return 配送费
     */
    public long getDeliveryFee() {
        return deliveryFee;
    }

    public long getFinalTaxFee() {
        return finalTaxFee;
    }

    /**
     * 获取商品件数
     *
     * @return 件数
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 获取小计金额
     *
     * @return 小计金额
     */
    public long getSubtotal() {
        return subtotal;
    }

    public List<SettlementObject> getList() {
        // Row order is fixed: divider, shop title, items, divider, delivery type, optional store
        // and pickup rows, optional delivery fee and tax rows, then coupon, remark and subtotal.
        List<SettlementObject> baseDataList = new ArrayList<>();
        baseDataList.add(new SDividerDTO());//商品列表顶端Divider
        baseDataList.add(new SShopTitleDTO(getShopInfo()));//商铺对象

        // jumpIndex counts hidden items seen so far, so for a shown item i > jumpIndex holds only
        // when a shown item came before it. The sequence hidden, shown, shown gives flags false,
        // false, true.
        int jumpIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            MKItemMarketItem item = itemList.get(i);
            if (!item.isShowInSettlement()) {
                baseDataList.add(new SItemDTO(this, item, false));
                jumpIndex++;
            } else {
                baseDataList.add(new SItemDTO(this, item, i > jumpIndex));
            }
        }
        baseDataList.add(new SDividerDTO());//商品列表底端Divider
        baseDataList.add(new SDeliveryTypeDTO(this));//配送方式
        // The store row appears for any type other than 1; the three pickup rows appear only for
        // type 2.
        if (chooseDeliveryType != 1) {//门店列表
            final boolean isPickUpMode = chooseDeliveryType == 2;
            baseDataList.add(new SStoreDTO(this, isPickUpMode));
            if (isPickUpMode) {
                //自提信息项
                baseDataList.add(new SSelfPickupItemDTO(this, 195));
                baseDataList.add(new SSelfPickupItemDTO(this, 340));
                baseDataList.add(new SSelfPickupItemDTO(this, 855));
            }
        }

        // No delivery fee row for type 2, matching update() leaving the fee out of the amount.
        if (chooseDeliveryType != 2) {//配送费
            final boolean isExpressMode = chooseDeliveryType == 3;
            baseDataList.add(new SDeliveryFeeDTO(this, 690, isExpressMode));
        }
        // The tax row appears only when the tax fee is positive.
        if (finalTaxFee > 0) {//税费
            baseDataList.add(new SDeliveryFeeDTO(this, 180));
        }

        baseDataList.add(new SCouponDTO(this));
        baseDataList.add(new SRemarkDTO(this));//留言

        baseDataList.add(new SSubtotalDTO(this));//小计
        return baseDataList;
    }
}
