/*
 * Represents one self-pickup field of a shop's settlement: the pickup person's name, phone or
 * time, chosen by the tag given at construction. The tag decides which ShopData field setValue and
 * getValue touch and which label key holds. processRequest copies that field onto the shop's order
 * and rejects orders whose delivery id is not 2, and empty values.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import android.text.TextUtils;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SSelfPickupItemDTO extends SettlementObject {
	/**
	 * The three tags are only compared for equality. Any other value gives an empty key and value
	 * and makes setValue do nothing.
	 */
	public static final int NAME = 195;
	public static final int PHONE = 340;
	public static final int TIME = 855;

	private ShopData shopData;
	private final int tag;
	private String key;

	public SSelfPickupItemDTO(ShopData shopData, int tag) {
		this.shopData = shopData;
		this.tag = tag;
		this.key = initKey();
	}

	private String initKey() {
		if (tag == NAME) {
			return "提货人：    ";
		} else if (tag == PHONE) {
			return "联系电话：";
		} else if (tag == TIME) {
			return "提货时间：";
		} else {
			return "";
		}
	}

	public int getTag() {
		return tag;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		if (tag == NAME) {
			shopData.setPickupName(value);
		}

		if (tag == PHONE) {
			shopData.setPickupPhone(value);
		}

		if (tag == TIME) {
			shopData.setPickupTime(value);
		}
	}

	public String getValue() {
		if (tag == NAME) {
			return shopData.getPickupName();
		} else if (tag == PHONE) {
			return shopData.getPickupPhone();
		} else if (tag == TIME) {
			return shopData.getPickupTime();
		} else {
			return "";
		}
	}

	@Override
	public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
		MKOrder order = getOrder(shopData.getShopInfo().getShop_id(), request);
		if (order == null) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("未找到对应订单");
		}

		// Pickup details only apply to in-store pickup orders
		if (order.getDelivery_id() != 2) {
			throw new CartOrderFragment.AddOrderIllegalArgumentException("配送方式不是到店自提");
		}

		// The consignee is created on demand so the name and phone setters below never run on a
		// null consignee. The pickup time goes on the order itself.
		if (order.getConsignee() == null) {
			order.setConsignee(new MKConsignee());
		}

		String value = getValue();
		// isEmpty treats null and "" alike, so an unset field fails here. For example, tag PHONE
		// with value "" throws the contact message. A tag outside the three constants reaches none
		// of the throws, so the call ends without error.
		if (!TextUtils.isEmpty(value)) {
			if (tag == NAME) {
				order.getConsignee().setConsignee(value);
			}
			if (tag == PHONE) {
				order.getConsignee().setMobile(value);
			}
			if (tag == TIME) {
				order.setPickup_time(value);
			}
		} else {
			if (tag == NAME) {
				throw new CartOrderFragment.AddOrderIllegalArgumentException("请输入提货人姓名");
			} else if (tag == PHONE) {
				throw new CartOrderFragment.AddOrderIllegalArgumentException("请输入提货人联系方式");
			} else if (tag == TIME) {
				throw new CartOrderFragment.AddOrderIllegalArgumentException("请输入提货时间");
			}
		}
	}
}
