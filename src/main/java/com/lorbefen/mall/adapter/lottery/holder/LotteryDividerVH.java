/*
 * Sizes and colours a plain divider row from its LotteryDivider data, with the height given in dp.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.util.TypedValue;
import android.widget.AbsListView;

import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryDivider;

public class LotteryDividerVH extends ViewHolder2<LotteryDivider>{
    @Override
    protected void onBind(LotteryDivider data) {
        int height = data.getHeight();
        // Negative heights fall back to 10dp, while 0 is kept and gives a zero-height row. The dp
        // value is converted with the display metrics, so 10dp at density 3 gives 30px.
        if(height < 0)
            height = 10;

        getContentView().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                        getContext().getResources().getDisplayMetrics())));
        getContentView().setBackgroundColor(data.getColor());
    }
}
