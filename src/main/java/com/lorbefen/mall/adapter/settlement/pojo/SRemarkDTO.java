/*
 * Carries one shop's buyer remark through checkout. The text lives in the shared ShopData, not in
 * this object, so getRemark and setRemark read and write that record. processRequest later copies
 * it onto the shop's order as the user memo.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SRemarkDTO extends SettlementObject {
	private ShopData shopData;

	public SRemarkDTO(ShopData shopData) {
		this.shopData = shopData;
	}

	public String getRemark() {
		return shopData.getRemark();
	}

	public void setRemark(String remark) {
		shopData.setRemark(remark);
	}

	@Override
	public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
		MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
		if (order == null) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应店铺");
		}
		// The remark is copied without any check, so a null or empty remark reaches the order as
		// it is.
		order.setUser_memo(getRemark());
	}
}
