/*
 * Binds the order remark field both ways. onBind fills it from the DTO, and a watcher added once
 * copies every edit back into the DTO.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.text.Editable;
import android.widget.EditText;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SRemarkDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;

public class SRemarkHolder extends SettlementHolder<SRemarkDTO> {
	@ViewInject(R.id.remark)
	private EditText remark;

	@Override
	protected void initListener() {
		// The watcher stays attached during onBind, so the setText there also writes the same
		// remark back into the DTO.
		remark.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				data.setRemark(s.toString());
			}
		});
	}

	@Override
	protected void onBind(SRemarkDTO data) {
		remark.setText(data.getRemark());
	}
}
