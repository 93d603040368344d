/*
 * Shows one payment option with its icon, name and description, plus a check mark when it is
 * selected. A tap tells the DTO to take this option's payment id. The check mark comes from
 * isSelected in onBind.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SPayTypeDTO;
import com.lorbefen.mall.annotation.ViewInject;

public class SPayTypeHolder extends SettlementHolder<SPayTypeDTO> {
	@ViewInject(R.id.icon)
	private ImageView icon;
	@ViewInject(R.id.payName)
	private TextView payName;
	@ViewInject(R.id.payDesc)
	private TextView payDesc;
	@ViewInject(R.id.select)
	private IconFontTextView select;
	
	@Override
	protected void initListener() {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row is not rebound here, so the check mark changes only when the adapter
				// binds it again.
				data.setPaymentId();
			}
		});
	}
	
	@Override
	protected void onBind(SPayTypeDTO data) {
		icon.setImageResource(data.getIconRes());
		payName.setText(data.getName());
		payDesc.setText(data.getDesc());
		// Selected shows the icon-font checked glyph on a transparent background. Unselected
		// clears the glyph and uses the unselect drawable.
		if(data.isSelected()){
			select.setText(context.getString(R.string.iconFontChecked));
			select.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}else{
			select.setText("");
			select.setBackgroundResource(R.drawable.unselect);
		}
	}
}
