/*
 * Binds one past-winner row from an MKLotteryResult and its MKLottery: the winner's mobile and
 * area, the issue number, the required and reached counts, the draw time and the winning code. The
 * rule link opens the rules page for the bound lottery.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryResult;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.LotteryRuleAct;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LotteryPastWinnerVH extends ViewHolder2<MKLotteryResult> {

    @ViewInject(R.id.headImg) ImageView headImg;
    @ViewInject(R.id.winnerName) TextView winnerName;
    @ViewInject(R.id.winNum) TextView winNum;
    @ViewInject(R.id.rule) TextView rule;
    @ViewInject(R.id.issue) TextView issue;
    @ViewInject(R.id.totalCount) TextView totalCount;
    @ViewInject(R.id.userCount) TextView userCount;
    @ViewInject(R.id.openTime) TextView openTime;

    @Override
    protected void initListener() {
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the lottery at click time through getData, so the link follows whichever
                // result the row was last bound to.
                MKLottery lottery = getData().getCrowd_funding();
                LotteryRuleAct.open(getContext(), lottery.getCrowd_funding_uid());
            }
        });
    }

    @Override
    protected void onBind(MKLotteryResult data) {
        MKLottery lottery = data.getCrowd_funding();
        winnerName.setText("中奖者：" + data.getMobile() + "(" + data.getArea() + ")");
        issue.setText("期号：" + lottery.getIssue_number());
        totalCount.setText("本期总需人次：" + lottery.getTotal_count());
        userCount.setText("本期参与人次：" + lottery.getCurrent_count());
        long winningTime = lottery.getWinning_time();
        // Date treats winning_time as epoch milliseconds, and it is formatted in the device's
        // default time zone, so 0 prints as 1970-01-01 00:00:00 under UTC.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(winningTime));
        openTime.setText("开奖时间：" + format);
        winNum.setText("中奖号码：" + data.getCode());
    }
}
