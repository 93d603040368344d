/*
 * Binds the account-balance row: it shows the balance and the amount used. Its text watcher keeps
 * the typed amount to two decimals and no higher than the balance or the payable limit, and stores
 * it in cents through data.setUsed.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.text.Editable;
import android.text.TextUtils;

import com.lorbefen.mall.adapter.settlement.pojo.SBalancePointDTO;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;

public class SBalanceHolder extends SBalancePointHolder{
    private BalanceWatcher balanceWatcher;

    @Override
    protected void initListener() {
        super.initListener();
        balanceWatcher = new BalanceWatcher();
    }

    @Override
    protected void onBind(final SBalancePointDTO data) {
        super.onBind(data);
        // The watcher is detached while the text is set from data, so the programmatic setText
        // does not run the clamping and overwrite used; it is attached again afterward.
        input.removeTextChangedListener(balanceWatcher);
        final long used = data.getUsed();
        // An amount of zero or less leaves the field empty rather than showing 0.
        input.setText(used <= 0 ? "" : NumberUtil.getFormatPrice(used));
        final long balanceAmount = data.getBalanceAmount();
        balance.setText("账户余额：￥" + NumberUtil.getFormatPrice(balanceAmount));
        money.setText("￥" + NumberUtil.getFormatPrice(used));
        input.addTextChangedListener(balanceWatcher);
        requestFocus();
    }

    protected class BalanceWatcher extends BaseTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            int pointIndex = str.lastIndexOf(".");
            // Keeps at most two digits after the last point. "12.345" has its point at index 2 and
            // length 6, so text from index 5 is deleted, leaving "12.34".
            if (pointIndex != -1 && str.length() - pointIndex > 3) {
                s.delete(pointIndex + 3, s.length());
            }

            double aDouble;
            long d_value;
            try {
                aDouble = Double.parseDouble(s.toString());
            } catch (NumberFormatException e) {
                aDouble = 0.00;
            }
            // Amounts are compared in cents; with a balance of 3000, an entry of 50 (5000) is
            // replaced by "30.0".
            if (Math.round(aDouble * 100) > data.getBalanceAmount()) {
                s.replace(0, s.length(), String.valueOf(data.getBalanceAmount() / 100.0));
            }

            try {
                aDouble = Double.parseDouble(s.toString());
            } catch (NumberFormatException e) {
                aDouble = 0.00;
            }
            // Second cap, toBePaid plus usedBalance of the settlement data, applied to the text as
            // it stands after the balance cap.
            d_value=data.getData().getToBePaid() + data.getData().getUsedBalance();
            if (Math.round(aDouble * 100) > d_value) {
                s.replace(0, s.length(), String.valueOf(d_value/ 100.0));
            }

            String string = input.getText().toString();
            // Empty text counts as 0, so used becomes 0.
            if(TextUtils.isEmpty(string)) string = "0";
            money.setText("￥" + string);
            long usedValue;
            try {
                usedValue = Math.round(Double.valueOf(string) * 100);
            } catch (NumberFormatException e) {
                usedValue = 0;
            }
            data.setUsed(usedValue);
        }
    }
}
