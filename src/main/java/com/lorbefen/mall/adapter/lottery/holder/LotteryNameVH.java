/*
 * Binds a LotteryName row by putting its name into the single name TextView.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryName;
import com.lorbefen.mall.annotation.ViewInject;

public class LotteryNameVH extends ViewHolder2<LotteryName> {

    @ViewInject(R.id.name)
    private TextView name;

    @Override
    protected void onBind(LotteryName data) {
        name.setText(data.getName());
    }
}
