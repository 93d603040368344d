/*
 * Wraps one shop's ShopData and hands it out through getShopData. As a SettlementObject it must
 * implement processRequest, which here leaves the request as it is.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SSubtotalDTO extends SettlementObject {
	private ShopData shopData;

	public SSubtotalDTO(ShopData shopData) {
		this.shopData = shopData;
	}

	public ShopData getShopData() {
		return shopData;
	}

	@Override
	public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
		// Display only; contributes nothing to the request
	}
}
