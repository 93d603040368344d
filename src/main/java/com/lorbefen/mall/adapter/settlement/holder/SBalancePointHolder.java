/*
 * Shared base for balance and points rows. A switch shows or hides the input area, onBind sets the
 * divider and the switch state, and subclasses call requestFocus after filling the input.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SBalancePointDTO;
import com.lorbefen.mall.annotation.ViewInject;

public abstract class SBalancePointHolder extends SettlementHolder<SBalancePointDTO> {
    @ViewInject(R.id.topDivider)
    protected View topDivider;
    @ViewInject(R.id.laySwitch)
    protected TextView laySwitch;
    @ViewInject(R.id.contentLay)
    protected LinearLayout contentLay;
    @ViewInject(R.id.input)
    protected EditText input;
    @ViewInject(R.id.money)
    protected TextView money;
    @ViewInject(R.id.balance)
    protected TextView balance;

    @Override
    protected void initListener() {
        // Toggling stores the new state in data, updates the switch and clears the input; with the
        // balance watcher attached, clearing resets used to 0.
        laySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !v.isSelected();
                data.setShowContent(select);
                controlSwitch(select);
                input.setText("");
            }
        });
    }

    @Override
    protected void onBind(SBalancePointDTO data) {
        topDivider.setVisibility(data.isShowDivider() ? View.VISIBLE : View.GONE);
        // The row is expanded when an amount is in use or the user opened it, so a nonzero amount
        // stays visible on rebind.
        boolean select = data.getUsed() > 0 | data.isShowContent();
        controlSwitch(select);
    }

    protected void requestFocus() {
        long used = data.getUsed();
        // Focus and a cursor at the end only when used differs from the previous value, so a
        // rebind after an edit keeps the cursor in the field; otherwise focus is dropped.
        if (data.getPreValue() != used) {
            input.requestFocus();
            input.setSelection(input.getText().length());
        } else {
            input.clearFocus();
        }
    }

    protected void controlSwitch(boolean select) {
        Drawable checkDraw = context.getResources().getDrawable(R.drawable.unselect);
        laySwitch.setSelected(select);
        // The same unselect drawable is drawn on the left when off and on the right when on; the
        // content area shows only when on.
        laySwitch.setCompoundDrawablesWithIntrinsicBounds(select ? null : checkDraw, null, select ? checkDraw : null, null);
        contentLay.setVisibility(select ? View.VISIBLE : View.GONE);
    }
}
