/*
 * Shows one self-pickup field: name, phone or pickup date, chosen by tag. The tag sets the label,
 * hint and input type. Typed text is copied into the DTO. The date field is not focusable and is
 * filled from a date picker instead of the keyboard.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SSelfPickupItemDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SSelfPickupItemHolder extends SettlementHolder<SSelfPickupItemDTO> {

	@ViewInject(R.id.pickupKey)
	private TextView pickupKey;

	@ViewInject(R.id.pickupInput)
	private EditText pickupInput;

	@Override
	protected void initListener() {
		pickupInput.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
                // Empty text is stored as an empty string.
                if(!TextUtils.isEmpty(s)) {
                    data.setValue(s.toString());
                }else{
                    data.setValue("");
                }
			}
		});
		pickupInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag 855 is the pickup time field, edited through a date picker
				if(data.getTag() == 855){
					// "Now" is read when the field is clicked. The picker opens on that date, and
					// it is the lower bound for the chosen date.
					Calendar now = Calendar.getInstance();
					DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The chosen day is set to 23:59:59, so today always passes and only
							// earlier days are rejected. For example, picking today at 15:00 gives
							// 23:59:59 today, which is not before now.
							GregorianCalendar pickTime = new GregorianCalendar(year, monthOfYear, dayOfMonth, 23, 59, 59);
							if(pickTime.before(now)){
								UIUtil.toast((Context) context, "提货时间不能早于当前时间");
								// A rejected date is replaced with today. The month is shifted by
								// one because Calendar months start at 0.
								pickupInput.setText(
										now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH)+1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日");
							}else {
								pickupInput.setText(pickTime.get(Calendar.YEAR) + "年" + (pickTime.get(Calendar.MONTH) + 1) + "月" + pickTime.get(Calendar.DAY_OF_MONTH) + "日");
							}
						}
					};
					new DatePickerDialog(context,
							3,
							listener,
							now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH)
					).show();

				}
			}
		});
	}

	@Override
	protected void onBind(SSelfPickupItemDTO data) {
		int tag = data.getTag();
		pickupKey.setText(getKey(tag));
		// Only the date tag is made non-focusable, so a tap goes to the click listener rather than
		// the keyboard.
		pickupInput.setFocusable(tag != 855);
		// Tags not listed keep the input type set by the previous bind.
		switch (tag){
			case 195:
				pickupInput.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 340:
				pickupInput.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case 855:
				pickupInput.setInputType(InputType.TYPE_CLASS_DATETIME);
				break;
		}
		pickupInput.setHint(getHint(tag));
		String value = data.getValue();
		// An empty stored value clears the current text, so a recycled view does not show the
		// previous row's input.
		if(!TextUtils.isEmpty(value)) {
			pickupInput.setText(value);
		}else{
			pickupInput.setText("");
		}
	}

	/**
	 * Unknown tags give an empty hint.
	 */
	private String getHint(int tag) {
		String hint = "";
		switch (tag){
			case 195:
				hint = "提货人姓名";
				break;
			case 340:
				hint = "提货人电话";
				break;
			case 855:
				hint = "提货时间";
				break;
		}
		return hint;
	}

	/**
	 * Unknown tags give an empty label.
	 */
	private String getKey(int tag) {
		String key = "";
		switch (tag){
			case 195:
				key = "提货人：    ";
				break;
			case 340:
				key = "联系电话：";
				break;
			case 855:
				key = "提货时间：";
				break;
		}
		return key;
	}
}
