/*
 * Binds a LotteryTitle by showing its text as a plain section header, with no click handling
 * unlike LotteryTitleSkipVH.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryTitle;
import com.lorbefen.mall.annotation.ViewInject;

/**
 * 众筹的栏目头界面
 * <p>
 */
public class LotteryTitleVH extends ViewHolder2<LotteryTitle> {

    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onBind(LotteryTitle data) {
        title.setText(data.getText());
    }

}
