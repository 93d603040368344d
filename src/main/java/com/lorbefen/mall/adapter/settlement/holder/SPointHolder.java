/*
 * Handles the points input row, building on SBalancePointHolder, which supplies the input, balance
 * and money views. As the user types, one watcher clamps the points in three steps: to the account
 * balance, to what the payable amount allows, and to the maximum points-to-money value. It then
 * shows the money value and stores the used points in the DTO. onBind detaches the watcher while
 * it sets the text, so filling the field does not rerun the clamping.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.text.Editable;
import android.text.TextUtils;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.pojo.SBalancePointDTO;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;

public class SPointHolder extends SBalancePointHolder {
	private PointWatcher pointWatcher;
	
	@Override
	protected void initListener() {
		super.initListener();
		// Created once and reused by every bind, so removing and re-adding it works on the same
		// instance.
		pointWatcher = new PointWatcher();
	}
	
	@Override
	protected void onBind(SBalancePointDTO data) {
		super.onBind(data);
		// Removing the watcher before setText keeps programmatic text from triggering clamping and
		// setUsed.
		input.removeTextChangedListener(pointWatcher);
		long used = data.getUsed();
		// Zero or negative usage shows an empty field instead of 0.
		input.setText(used <= 0 ? "" : String.valueOf(used));
		long balanceAmount = data.getBalanceAmount();
		balance.setText("账户余额：" + String.valueOf(balanceAmount));
		money.setText("￥" + NumberUtil.getFormatPrice(data.getData().getRatioPoint2Money(used)));
		input.addTextChangedListener(pointWatcher);
		requestFocus();
	}
	protected class PointWatcher extends BaseTextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			//输入额大于余额
			long input_point = NumberUtil.strToLong(s.toString());
			// First cap: with a balance of 300, typing 500 becomes 300. Replacing s calls this
			// watcher again with the new text.
			if(input_point > data.getBalanceAmount()){
				s.replace(0,s.length(),String.valueOf(data.getBalanceAmount()));
				
			}
			// This local data hides the holder's DTO field, which is reached as
			// SPointHolder.this.data.
			SettlementAdapterData data = SPointHolder.this.data.getData(); 

			//最大金额大于最大可用积分的金额(包含余额)
			input_point = data.getRatioPoint2Money(NumberUtil.strToLong(s.toString()));
			// The second cap is the amount to be paid plus the money already covered by the
			// currently used points. It is converted back to points before replacing the text.
			long d_value = data.getToBePaid() + data.getRatioPoint2Money(data.getUsedPoint());
			if(input_point > d_value){
				//转换成积分
				s.replace(0, s.length(), String.valueOf(data.getMoney2RatioPoint(d_value)));
			}
			//最大金额大于最大可用积分的金额(不含余额)
			input_point = data.getRatioPoint2Money(NumberUtil.strToLong(s.toString()));
			// Third cap: the money value may not exceed getMaxPoint2Money.
			long l_amount_ratio =  data.getMaxPoint2Money();
			if(input_point > l_amount_ratio){
				s.replace(0, s.length(), String.valueOf(data.getMoney2RatioPoint(l_amount_ratio)));
			}
			// The final text is read back from the input. An empty field counts as 0 points.
			String string = input.getText().toString();
			if(TextUtils.isEmpty(string)){
				string = "0";
			}
			long ratioPoint2Money = data.getRatioPoint2Money(Long.valueOf(string));
			money.setText("￥" + NumberUtil.getFormatPrice(ratioPoint2Money));
			
			// Stores the clamped points in the DTO, so the settlement data sees the same value as
			// the field.
			SPointHolder.this.data.setUsed(Long.valueOf(string));
		}
	}
}
