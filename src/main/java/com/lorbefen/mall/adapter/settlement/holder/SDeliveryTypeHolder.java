/*
 * Shows the delivery type chosen for the shop and lets the user change it. A tap opens
 * SelectDeliveryTypeDialog with only the modes the shop supports. The selection is written into
 * the DTO, and the row rebinds itself right away.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryTypeDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.SelectDeliveryTypeDialog;

public class SDeliveryTypeHolder extends SettlementHolder<SDeliveryTypeDTO> {
	@ViewInject(R.id.deliveryType)
	private TextView deliveryType;
	
	@Override
	protected void initListener() {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopData shopData = data.getShopData();
				boolean supportDelivery = shopData.isSupportDelivery();
				boolean supportPickup = shopData.isSupportPickup();
				// If the shop supports neither delivery nor pickup, no dialog opens and only a
				// toast is shown.
				if(supportDelivery || supportPickup){
					SelectDeliveryTypeDialog dialog = SelectDeliveryTypeDialog.newInstance(
							supportDelivery, supportPickup);
					dialog.setListener(new SelectDeliveryTypeDialog.Listener() {
						@Override
						public void onSelected(int deliveryType) {
							data.setDeliveryType(deliveryType);
							// Rebinds this row in place with the same DTO, without waiting for the
							// adapter to refresh.
							SDeliveryTypeHolder.this.onBind(data);
						}
					});
					// context must be a FragmentActivity so its support fragment manager can host
					// the dialog. The tag is empty.
					dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
				}else{
					UIUtil.toast((Context) context, "当前只支持快递配送哦~~~");
				}
			}
		});
	}
	
	@Override
	protected void onBind(SDeliveryTypeDTO data) {
		int chooseDeliveryType = data.getShopData().getChooseDeliveryType();
		// Values other than 1, 2 and 3 leave the previous text, which on a recycled view may
		// belong to another row.
		switch (chooseDeliveryType){
			case 1:
				deliveryType.setText("快递");
				break;
			case 2:
				deliveryType.setText("到店自提");
				break;
			case 3:
				deliveryType.setText("门店配送");
				break;
		}
	}
}
