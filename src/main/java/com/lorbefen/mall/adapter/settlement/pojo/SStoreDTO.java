/*
 * Represents the store choice for one shop in settlement. Construction immediately starts an
 * asynchronous lookup of the seller's store near the consignee's coordinates. A found store is
 * written into the shared ShopData, the same field that getStore and setStore use. processRequest
 * copies that store's uid onto the shop's order, so it fails while no store has been found or set.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreDetailResponse;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.application.BaseApplication;
import com.lorbefen.mall.fragment.CartOrderFragment;
import com.lorbefen.mall.utils.L;

public class SStoreDTO extends SettlementObject {
	private ShopData shopData;
	private boolean selectable;

	public SStoreDTO(ShopData shopData, boolean selectable) {
		this.shopData = shopData;
		this.selectable = selectable;
		// The lookup is skipped only when ShopData already holds a store, since nothing can be set
		// through this object before this call.
		getStoreByLL();
	}

	// Looks up the seller's store nearest to the consignee's location, unless one is already chosen
	private void getStoreByLL() {
		SettlementAdapterData superData = shopData.getSuperData();
		MKConsignee consignee = superData.getConsignee();
		if (consignee != null) {
			long sellerId = 0;
			try {
				// The seller id arrives as text. A value that does not parse as a long ends the
				// lookup after a log entry, leaving the store unset.
				sellerId = Long.parseLong(shopData.getShopInfo().getSeller_id());
			} catch (NumberFormatException e) {
				L.e(getClass(), "获取sellerId失败");
				return;
			}
			if (getStore() == null) {
				// The listener fires after the constructor has returned, so the store may still be
				// null when the row is first shown or submitted.
				MKStoreCenter.getStoreSellerDetailByLL(consignee.getLongitude(), consignee.getLatitude(), sellerId, new MKBusinessListener() {
					@Override
					public void onSuccess(MKBaseObject mkBaseObject) {
						MKStoreDetailResponse response = (MKStoreDetailResponse) mkBaseObject;
						MKStore store = response.getData().getStore();
						if (store != null) {
							setStore(store);
						}else{
							L.e(getClass(), "获取门店onSuccess,但是store为null");
							// Delivery type 3 gets the unsupported-address message, and every
							// other type is told to pick a pickup store by hand. onFail and
							// onError repeat the same choice.
							if(shopData.getChooseDeliveryType()==3){
								UIUtil.toast(BaseApplication.getInstance(),"暂不支持该地址配送！");
							}else{
								UIUtil.toast(BaseApplication.getInstance(),"很抱歉，您所在位置附近暂无自提点，请去选择自提门店");
							}
						}
					}

					@Override
					public void onFail(MKBaseObject mkBaseObject) {
						L.e(getClass(), "暂不支持该地址配送！");
						if(shopData.getChooseDeliveryType()==3){
							UIUtil.toast(BaseApplication.getInstance(),"暂不支持该地址配送！");
						}else{
							UIUtil.toast(BaseApplication.getInstance(),"很抱歉，您所在位置附近暂无自提点，请去选择自提门店");
						}
					}

					@Override
					public void onError() {
						L.e(getClass(), "暂不支持该地址配送！");
						if(shopData.getChooseDeliveryType()==3){
							UIUtil.toast(BaseApplication.getInstance(),"暂不支持该地址配送！");
						}else{
							UIUtil.toast(BaseApplication.getInstance(),"很抱歉，您所在位置附近暂无自提点，请去选择自提门店");
						}
					}
				});
			} else {
				L.i(getClass(), "门店已经获取");
			}
		} else {
			L.e(getClass(), "地址为空，不获取门店");
		}
	}

	public boolean isSelectable() {
		return selectable;
	}

	public ShopData getShopData() {
		return shopData;
	}

	public MKStore getStore() {
		return shopData.getChooseStore();
	}

	public void setStore(MKStore store) {
		shopData.setChooseStore(store);
	}

	@Override
	public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
		MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
		if (order == null) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应店铺");
		}

		// Only delivery id 1 is rejected, so any other id, including 2, goes on to require a
		// store.
		if (order.getDelivery_id() == 1) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应配送方式");
		}

		if (getStore() == null) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("请选择门店");
		}

		order.setStore_uid(getStore().getStore_uid());
	}
}
