/*
 * Holds the state of the settlement (checkout) page: per-shop ShopData rows built from a
 * multi-shop settlement response, the balance and point wealth accounts, and order amounts in
 * cents (分). update(MKMultipleSettlementResponse) merges a server response and then calls
 * update(), which recomputes total and toBePaid from the shops and the user's point and balance
 * choices. Setters for user choices recompute where needed and post SettlementRefreshEvent over
 * EventBus for SettlementActivity. getList flattens everything into the ordered SettlementObject
 * rows shown by the adapter.
 */
package com.lorbefen.mall.adapter.settlement;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.multiple.settlement.MKMultipleSettlementResponse;
import com.brilelia.lib.multiple.settlement.MKShopSettlementInfo;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.adapter.settlement.pojo.SBalanceDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SChoosePayTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SConsigneeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDiscountItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDividerDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SPayTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SPointDTO;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettlementAdapterData {

	private MKConsignee consignee;

	/**
	 * 店铺list
	 */
	private List<ShopData> shopDataList;

	/**
	 * 我的积分账户
	 */
	private MKWealth point;
	/**
	 * 我的余额账户
	 */
	private MKWealth balance;
	/**
	 * 实际使用的积分数
	 */
	private long usedPoint;
	/**
	 * 实际使用的余额数(单位：分)
	 */
	private long usedBalance;

	/**
	 * 选择的支付方式
	 */
	private int paymentId=1;
	/**
	 * 商品金额
	 */
	private long itemTotalPrice;
	/**
	 * 配送费用（单位：分）
	 */
	private long deliveryFee;
	/**
	 * 优惠金额(单位：分)
	 */
	private long discountAmount;
	/**
	 * 优惠券金额(单位：分)
	 */
	private long couponAmount;
	/**
	 * 总计(单位分)
	 */
	private long total;
	/**
	 * 应付金额(单位分)
	 */
	private long toBePaid;
	/**
	 * 订单完税 税额
	 */
	private long finalTaxFee;

	/**
	 * Merges a server response into this object. ShopData objects are reused in place when the
	 * shop set is unchanged, so per-shop user choices held in them survive a refresh; otherwise
	 * the list is rebuilt from scratch.
	 */
	public void update(MKMultipleSettlementResponse response){
		MKMultipleSettlementResponse.Data data = response.getData();
		List<MKShopSettlementInfo> settlement_info_list = data.getSettlement_info_list();
		// canUpdate also fills map from the current shopDataList, and the else branch below
		// depends on that.
		if(!this.canUpdate(settlement_info_list)){
			this.shopDataList = new ArrayList<>();
			this.map = new HashMap<>();
			for (MKShopSettlementInfo info : settlement_info_list) {
				// Each ShopData gets a reference to this parent object.
				ShopData shopData = new ShopData(this);
				shopData.update(info);
				shopDataList.add(shopData);
			}
		}else{
			for (MKShopSettlementInfo info : settlement_info_list) {
				String shopId = info.getShop_info().getShop_id();
				// Matches by shop_id. canUpdate has already checked that every incoming id is in
				// map.
				map.get(shopId).update(info);
			}
		}
		if(data.getWealth_account_list() != null){
			for (MKWealth wealth : data.getWealth_account_list()) {
				// Wealth type 1 goes to balance and type 2 goes to point. Other types are ignored.
				// If a type appears more than once, the last entry wins.
				if(wealth.getWealth_type() == 1){
					this.balance = wealth.clone();
				}
				if(wealth.getWealth_type() == 2){
					this.point = wealth.clone();
				}
			}
		}
		//计算优惠券的 折扣金额
		couponAmount = 0l;
		for (ShopData shopData : shopDataList) {
			MKCoupon usedCoupon = shopData.getUsedCoupon();
			if(usedCoupon!=null){
				couponAmount+= usedCoupon.getDiscount_amount();
			}
		}
		this.itemTotalPrice = data.getTotal_price();
		this.deliveryFee = data.getDelivery_fee();
		this.finalTaxFee = data.getFinal_tax_fee();
		this.discountAmount = 0l;
		// Sums each shop's discount. A shop with no discount is expected to report 0.
		for (ShopData shopData : shopDataList) {
			discountAmount += shopData.getDiscountAmount();
		}
		// Recomputes total and toBePaid with the current usedPoint and usedBalance against the new
		// shop subtotals.
		this.update();
	}

	/**
	 * Maps shop_id to ShopData. It is filled only inside canUpdate.
	 */
	private Map<String, ShopData> map ;
	/**
	 * 判断是否可以直接更新shopDataList
	 */
	private boolean canUpdate(List<MKShopSettlementInfo> settlement_info_list){
		if(this.shopDataList == null){
			return false;
		}
		if(this.shopDataList.size() != settlement_info_list.size()){
			return false;
		}
		List<String> list = new ArrayList<>();
		for (ShopData data : shopDataList) {
			String shopId = data.getShopInfo().getShop_id();
			list.add(shopId);
			map.put(shopId, data);
		}
		for(MKShopSettlementInfo info : settlement_info_list){
			if(!list.contains(info.getShop_info().getShop_id())){
				return false;
			}
		}
        return true;
    }

	/**
	 * Recomputes couponAmount and total from each shop's used coupon and subtotal, then derives
	 * the amount still to pay. It does not touch itemTotalPrice, deliveryFee or discountAmount.
	 */
	public void update(){
		couponAmount = 0l;
		total = 0l;
		for (ShopData shopData : shopDataList) {
			MKCoupon usedCoupon = shopData.getUsedCoupon();
			if(usedCoupon!=null){
				couponAmount+= usedCoupon.getDiscount_amount();
			}
			total += shopData.getSubtotal();
		}
		// Example: total 5000, usedPoint 1000 at rate 0.01 gives 10, and usedBalance 2000 gives
		// 5000 - 10 - 2000 = 2990. A negative result is clamped to 0.
		this.toBePaid = total -getRatioPoint2Money(usedPoint) -usedBalance;
		if(this.toBePaid < 0){
			this.toBePaid = 0l;
		}
	}

	/**
	 * Converts points to money as points × exchange_rate, rounded half-down to 2 places, and
	 * longValue then drops the fraction. For example, 3 points at rate 0.5 give 1.50, which
	 * becomes 1. It returns 0 while no point account is set.
	 */
	public long getRatioPoint2Money(long point){
		if(this.point == null){
			return 0l;
		}
		return new BigDecimal(point).multiply(new BigDecimal(this.point.getExchange_rate())).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
	}

	/**
	 * The inverse of getRatioPoint2Money. Money is divided by exchange_rate to 2 places and then
	 * truncated, so 100 at rate 0.3 gives 333.33, which becomes 333. A zero rate makes divide
	 * throw ArithmeticException.
	 */
	public long getMoney2RatioPoint(long money){
		if(this.point == null){
			return 0l;
		}
		return new BigDecimal(money).divide(new BigDecimal(this.point.getExchange_rate()), 2, BigDecimal.ROUND_HALF_DOWN).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
	}

	/**
	 * Treats upper_limit as a percentage of the current total. For example, upper_limit 30 with
	 * total 1999 gives 0.30 × 1999 = 599.7, which the cast truncates to 599. It reads total, so
	 * call it after update().
	 */
	public long getMaxPoint2Money(){
		if(this.point == null){
			return 0l;
		}
		BigDecimal rate = new BigDecimal(this.point.getUpper_limit()/100d);
		return (long) (rate.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * total);
	}
	
	public long getTotal() {
		return total;
	}
	
	
	public long getFinalTaxFee() {
		return finalTaxFee;
	}

	public void setFinalTaxFee(long finalTaxFee) {
		this.finalTaxFee = finalTaxFee;
	}

	public long getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(long couponAmount) {
		this.couponAmount = couponAmount;
	}

	public long getToBePaid() {
		return toBePaid;
	}

	public void setToBePaid(long toBePaid) {
		this.toBePaid = toBePaid;
	}

	public MKConsignee getConsignee() {
		return consignee;
	}

	public void setConsignee(MKConsignee consignee) {
		this.consignee = consignee;
		// A consignee change posts both NOTIFY and REFRESH, unlike the other setters, which post
		// only NOTIFY.
		refreshDataSet();
	}

	public List<ShopData> getShopDataList() {
		return shopDataList;
	}

	public void setShopDataList(List<ShopData> shopDataList) {
		this.shopDataList = shopDataList;
	}

	public MKWealth getBalance() {
		return balance;
	}

	public void setBalance(MKWealth balance) {
		this.balance = balance;
	}

	public MKWealth getPoint() {
		return point;
	}

	public void setPoint(MKWealth point) {
		this.point = point;
	}

	public long getUsedBalance() {
		return usedBalance;
	}

	public void setUsedBalance(long usedBalance) {
		this.usedBalance = usedBalance;
		// Recompute happens before the notify, so listeners read the new toBePaid.
		update();
		notifyDataSetChanged();
	}

	public long getUsedPoint() {
		return usedPoint;
	}

	public void setUsedPoint(long usedPoint) {
		this.usedPoint = usedPoint;
		// Same order as setUsedBalance: recompute first, then notify.
		update();
		notifyDataSetChanged();
	}

	public long getItemTotalPrice() {
		return itemTotalPrice;
	}

	public void setItemTotalPrice(long itemTotalPrice) {
		this.itemTotalPrice = itemTotalPrice;
	}

	public long getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(long deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public long getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(long discountAmount) {
		this.discountAmount = discountAmount;
	}

	public int getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(int paymentId) {
        // No recompute here, because the payment method does not enter update().
        this.paymentId = paymentId;
        notifyDataSetChanged();
    }

    public void refreshDataSet() {
		notifyDataSetChanged();
		EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("REFRESH"));
	}

	/**
	 * 仅发送NOTIFY刷新事件
	 */
	public void notifyDataSetChanged() {
		EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("NOTIFY"));
	}

	/**
	 * 设置店铺的选择门店
	 * @param sellerId 卖家id
	 * @param store 门店
	 */
	public void setChooseStore(long sellerId, MKStore store) {
		ShopData shopDataBySellerId = getShopDataBySellerId(sellerId);
		if(shopDataBySellerId!=null){
			// Does nothing when no shop has this seller id.
			shopDataBySellerId.setChooseStore(store);
		}
	}

	/**
	 * 设置店铺的优惠券
	 * @param sellerId 卖家id
	 * @param usedCoupon 选中的优惠券 可以为null
	 * @param recentlyCoupons 可用优惠券列表
	 */
	public void setChooseCoupon(long sellerId, MKCoupon usedCoupon, ArrayList<MKCoupon> recentlyCoupons) {
		ShopData shopDataBySellerId = getShopDataBySellerId(sellerId);
		if(shopDataBySellerId!=null){
			shopDataBySellerId.setUsedCoupon(usedCoupon, recentlyCoupons);
		}
	}

	/**
	 * 通过sellerId找到shopData
	 * @param sellerId 卖家id
	 */
	private ShopData getShopDataBySellerId(long sellerId) {
		// Returns null without logging when there are no shops. It logs only when shops exist but
		// none match.
		if(shopDataList == null || shopDataList.size() == 0){
			return null;
		}
		for (ShopData shopData : shopDataList) {
			// The seller id is compared as text against String.valueOf(sellerId), so "007" would
			// not match 7.
			if(shopData.getShopInfo().getSeller_id().equals(String.valueOf(sellerId))){
				return shopData;
			}
		}
		L.e(getClass(), "选择门店未找到对应店铺------->"+sellerId);
		return null;
	}

	/**
	 * 通过sellerId 获取对应店铺的配送方式
	 * @param sellerId 卖家id
	 * @return 店铺的配送方式，找不到店铺或异常时返回 1
	 */
	public int getShopChooseDeliveryType(String sellerId) {
		int deliveryType = 1;//默认值
		try {
			// A non-numeric sellerId is caught below and the default is kept. No match also keeps
			// the default.
			ShopData shopDataBySellerId = getShopDataBySellerId(Long.valueOf(sellerId));
			if(shopDataBySellerId!=null){
                deliveryType = shopDataBySellerId.getChooseDeliveryType();
            }
		} catch (NumberFormatException e) {
			L.e(getClass(), "获取店铺配送方式失败 sellerId =" + sellerId);
		}
		return deliveryType;
	}

	/**
	 * Row order: consignee, each shop's rows, divider, point, balance, divider, seven
	 * discount-detail rows, divider, pay-type header, one row per enabled pay type, and a final
	 * divider.
	 */
	public List<SettlementObject> getList() {
		List<SettlementObject> list = new ArrayList<>();
		//收货人信息
		list.add(new SConsigneeDTO(this));
		//每个店铺
		if(shopDataList != null && shopDataList.size() > 0){
			for (ShopData shopData : shopDataList) {
				list.addAll(shopData.getList());
			}
		}
		list.add(new SDividerDTO());
		//积分
		if(point==null){
			// Creates empty placeholder accounts so the point and balance rows always have data.
			// After this, point is no longer null, so getRatioPoint2Money and getMaxPoint2Money
			// compute with this placeholder instead of returning 0.
			point = new MKWealth();
			point.setWealth_type(2);
		}
		list.add(new SPointDTO(this, false));
		//余额
		if(balance==null){
			balance = new MKWealth();
			balance.setWealth_type(1);
		}
		list.add(new SBalanceDTO(this));
		//分割线
		if(point!=null && balance!=null){
			list.add(new SDividerDTO());
		}
		//折扣明细
		list.add(new SDiscountItemDTO(this, 236));
		list.add(new SDiscountItemDTO(this, 764));
		list.add(new SDiscountItemDTO(this, 257));
		list.add(new SDiscountItemDTO(this, 61));
		list.add(new SDiscountItemDTO(this, 600));
		list.add(new SDiscountItemDTO(this, 272));
		list.add(new SDiscountItemDTO(this, 727));
		list.add(new SDividerDTO());
		//选择支付方式
		list.add(new SChoosePayTypeDTO());
		// Pay type ids 1, 2 and 3 are added only when the matching CompanyConfiguration flag is
		// on.
		if(CompanyConfiguration.getInstance().isAlipaySupport()){
			list.add(new SPayTypeDTO(this,1));
		}
		if(CompanyConfiguration.getInstance().isWxpaySupport()){
			list.add(new SPayTypeDTO(this,2));
		}
		if(CompanyConfiguration.getInstance().isUnionpaySupport()){
			list.add(new SPayTypeDTO(this,3));
		}
		list.add(new SDividerDTO());
		return list;
	}

}
