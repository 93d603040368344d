/*
 * Base class for settlement rows. Each row writes its part of the order parameters into a
 * MultiAddOrderRequest and may reject invalid input with AddOrderIllegalArgumentException.
 */
package com.lorbefen.mall.adapter.settlement;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.pojo.MultiAddOrderRequest;
import com.lorbefen.mall.fragment.CartOrderFragment;

import java.io.Serializable;
import java.util.List;

public abstract class SettlementObject implements Serializable {

	/**
	 * 向request中写入下单参数
	 */
	public abstract void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException;

	/**
	 * 在request中返回某个店铺的订单
	 */
	protected MKOrder getOrder(String shopId, MultiAddOrderRequest request) {
		// Linear search by shop id. It returns null for a null or empty order list or when there
		// is no match. shopId must not be null.
		List<MKOrder> orderList = request.getOrderList();
		if (orderList != null && orderList.size() > 0) {
			for (MKOrder mkOrder : orderList) {
				if (shopId.equals(mkOrder.getShop_id())) {
					return mkOrder;
				}
			}
		}
		return null;
	}
}
