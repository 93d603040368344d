/*
 * Maps each settlement row DTO class to a view type, a layout resource and a holder class for a
 * list adapter. A row's view type is the index of its ShopStyle in styles, found through map by
 * the row object's class. The adapter then uses that index to pick the layout and to create the
 * holder by reflection. getViewTypeCount returns the number of registered styles (16), so adding a
 * row kind means adding one entry here.
 */
package com.lorbefen.mall.adapter.settlement;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.holder.SBalanceHolder;
import com.lorbefen.mall.adapter.settlement.holder.SChoosePayTypeHolder;
import com.lorbefen.mall.adapter.settlement.holder.SConsigneeHolder;
import com.lorbefen.mall.adapter.settlement.holder.SCouponHolder;
import com.lorbefen.mall.adapter.settlement.holder.SDeliveryTaxFeeHolder;
import com.lorbefen.mall.adapter.settlement.holder.SDeliveryTypeHolder;
import com.lorbefen.mall.adapter.settlement.holder.SDiscountDetailItemHolder;
import com.lorbefen.mall.adapter.settlement.holder.SDividerHolder;
import com.lorbefen.mall.adapter.settlement.holder.SItemHolder;
import com.lorbefen.mall.adapter.settlement.holder.SPayTypeHolder;
import com.lorbefen.mall.adapter.settlement.holder.SPointHolder;
import com.lorbefen.mall.adapter.settlement.holder.SRemarkHolder;
import com.lorbefen.mall.adapter.settlement.holder.SSelfPickupItemHolder;
import com.lorbefen.mall.adapter.settlement.holder.SShopTitleHolder;
import com.lorbefen.mall.adapter.settlement.holder.SStoreHolder;
import com.lorbefen.mall.adapter.settlement.holder.SSubtotalHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SBalanceDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SChoosePayTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SConsigneeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SCouponDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryFeeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDiscountItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SDividerDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SPayTypeDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SPointDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SRemarkDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SSelfPickupItemDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SShopTitleDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SStoreDTO;
import com.lorbefen.mall.adapter.settlement.pojo.SSubtotalDTO;
import com.lorbefen.mall.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettlementAdapterHelper {

	/**
	 * The position of each entry is its view type number, so reordering entries changes the ids
	 * that the adapter recycles by. The double-brace block fills the list at construction time.
	 */
	private final List<ShopStyle> styles = new ArrayList<ShopStyle>(){
		{
			add(new ShopStyle(SPointHolder.class, SPointDTO.class, R.layout.item_settlement_point));
			add(new ShopStyle(SBalanceHolder.class, SBalanceDTO.class, R.layout.item_settlement_balance));
			add(new ShopStyle(SChoosePayTypeHolder.class, SChoosePayTypeDTO.class, R.layout.item_settlement_choose_pay_type));
			add(new ShopStyle(SConsigneeHolder.class, SConsigneeDTO.class, R.layout.item_settlement_consignee));
			add(new ShopStyle(SCouponHolder.class, SCouponDTO.class, R.layout.item_settlement_coupon));
			add(new ShopStyle(SDeliveryTypeHolder.class, SDeliveryTypeDTO.class, R.layout.item_settlement_delivery_type));
			add(new ShopStyle(SDeliveryTaxFeeHolder.class, SDeliveryFeeDTO.class, R.layout.item_settlement_delivery_fee));
			add(new ShopStyle(SDiscountDetailItemHolder.class, SDiscountItemDTO.class, R.layout.item_settlement_discount_detail_item));
			add(new ShopStyle(SDividerHolder.class, SDividerDTO.class, R.layout.item_settlement_divider));
			add(new ShopStyle(SItemHolder.class, SItemDTO.class, R.layout.item_settlement_product));
			add(new ShopStyle(SPayTypeHolder.class, SPayTypeDTO.class, R.layout.item_settlement_pay_type));
			add(new ShopStyle(SRemarkHolder.class, SRemarkDTO.class, R.layout.item_settlement_remark));
			add(new ShopStyle(SSelfPickupItemHolder.class, SSelfPickupItemDTO.class, R.layout.item_settlement_self_pick_item));
			add(new ShopStyle(SShopTitleHolder.class, SShopTitleDTO.class, R.layout.item_settlement_shop_info));
			add(new ShopStyle(SStoreHolder.class, SStoreDTO.class, R.layout.item_settlement_shop_store));
			add(new ShopStyle(SSubtotalHolder.class, SSubtotalDTO.class, R.layout.item_settlement_shop_subtotal));
		}
	};

	/**
	 * Maps the DTO class to its index in styles. It is built once by initMap in the constructor.
	 */
	private final Map<Class<?>, Integer> map = new HashMap<>();

	public SettlementAdapterHelper(){
		initMap();
	}

	private void initMap() {
		for (int i = 0; i < styles.size(); i++) {
			ShopStyle style = styles.get(i);
			// If a DTO class were registered twice, the later index would overwrite the earlier
			// one.
			map.put(style.dto,i);
		}
	}

	public int getViewTypeCount(){
		return styles.size();
	}

	/**
	 * Looks up the exact runtime class, so a subclass of a registered DTO is not found. An
	 * unregistered class is logged and returns -1.
	 */
	public int getItemViewType(Object obj){
		int itemViewType = -1;
		Class<?> dto = obj.getClass();
		if(map.containsKey(dto)){
			itemViewType = map.get(dto);
		}else{
			L.e(getClass(), "寻找ItemViewType错误------->"+dto.getCanonicalName());
		}
		return itemViewType;
	}

	public int getItemLayRes(int itemViewType){
		// itemViewType must be a valid index. Passing the -1 from a failed lookup makes styles.get
		// throw IndexOutOfBoundsException.
		return styles.get(itemViewType).layoutRes;
	}

	@TargetApi(19)
	public SettlementHolder newSettlementHolder(int itemViewType, Context context, View contentView){
		SettlementHolder holder = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor on the holder class.
			holder = styles.get(itemViewType).holder.newInstance();
			holder.init(context, contentView);
		} catch (InstantiationException|IllegalAccessException e) {
			e.printStackTrace();
			holder = null;
		}
		return holder;
	}

	/**
	 * One registration entry that links a holder class, the DTO class it displays and its layout
	 * resource.
	 */
	class ShopStyle {
		Class<? extends SettlementHolder> holder;
		Class<?> dto;
		int layoutRes;

		public ShopStyle(Class<? extends SettlementHolder> holder, Class<?> dto, int layoutRes) {
			this.holder = holder;
			this.dto = dto;
			this.layoutRes = layoutRes;
		}
	}
}
