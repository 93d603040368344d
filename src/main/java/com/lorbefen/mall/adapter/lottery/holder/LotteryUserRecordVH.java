/*
 * Fills a participation record row with the user's mobile number in the name field, the attend
 * count and the time. The head image view is injected but not written here.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.annotation.ViewInject;

/**
 * 众筹的参与记录界面（手机号、参与次数、时间）
 * <p>
 */
public class LotteryUserRecordVH extends ViewHolder2<MKLotteryUserRecord> {

    @ViewInject(R.id.headImg)
    private ImageView headImg;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.userCount)
    private TextView userCount;
    @ViewInject(R.id.time)
    private TextView time;

    @Override
    protected void onBind(MKLotteryUserRecord data) {
        name.setText(data.getMobile());
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        userCount.setText(String.valueOf(data.getAttend_count()));
        time.setText(data.getTime());
    }

}
