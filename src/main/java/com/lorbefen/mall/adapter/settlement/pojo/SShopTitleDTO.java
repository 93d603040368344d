/*
 * Heads one shop's section of settlement and, when the request is built, opens a new MKOrder
 * carrying that shop's id. In the code shown, this is the only place that adds an order to the
 * request's order list.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.item.get.MKItemShopInfo;
import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SShopTitleDTO extends SettlementObject {
	private MKItemShopInfo info;
	
	public SShopTitleDTO(MKItemShopInfo info) {
		this.info = info;
	}

	public MKItemShopInfo getInfo() {
		return info;
	}

	@Override
	public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
		// Missing shop info stops the whole request rather than adding an order with no shop id.
		if (info == null) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("商品处于无店铺状态");
		}
		// Each shop title starts a new order in the request
		MKOrder order = new MKOrder();
		order.setShop_id(info.getShop_id());
		request.getOrderList().add(order);
	}
}
