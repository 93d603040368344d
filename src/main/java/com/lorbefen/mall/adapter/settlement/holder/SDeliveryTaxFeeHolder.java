/*
 * Shows one fee row: the divider follows the DTO flag, the tag picks the key label, and the value
 * is shown as a yuan-prefixed formatted price.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SDeliveryFeeDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

public class SDeliveryTaxFeeHolder extends SettlementHolder<SDeliveryFeeDTO> {
	@ViewInject(R.id.key)
	private TextView key;
	@ViewInject(R.id.value)
	private TextView value;
	@ViewInject(R.id.topDivider)
	private View topDivider;
	
	@Override
	protected void onBind(SDeliveryFeeDTO data) {
		topDivider.setVisibility(data.isShowDivider()?View.VISIBLE:View.GONE);
		int tag = data.getTag();
		// Tags other than 690 and 180 leave the key text as it was, which may be from an earlier
		// bind.
		if(tag == 690){
			key.setText("运费");
		}else if(tag == 180){
			key.setText("税费");
		}
		// This local value hides the TextView field, so the field is reached through this.value.
		long value = data.getValue();
		String disVal = "￥" + NumberUtil.getFormatPrice(value);
		this.value.setText(disVal);
	}
}
