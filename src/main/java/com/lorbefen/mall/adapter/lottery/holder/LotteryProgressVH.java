/*
 * Binds a LotteryProgress to a row that shows the issue number, the total and remaining
 * participation counts, and a progress bar. A tap on refresh posts a RefreshLotteryEvent on the
 * shared event bus and leaves the reload to whatever listens for it.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryProgress;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.Progress;
import com.lorbefen.mall.event.RefreshLotteryEvent;

import java.text.MessageFormat;

/**
 * 众筹的进度界面
 * <p>
 */
public class LotteryProgressVH extends ViewHolder2<LotteryProgress> {

    @ViewInject(R.id.issue)
    private TextView issue;
    @ViewInject(R.id.totalCount)
    private TextView totalCount;
    @ViewInject(R.id.surplusCount)
    private TextView surplusCount;
    @ViewInject(R.id.progress)
    private Progress progress;
    @ViewInject(R.id.refresh)
    private TextView refresh;

    @Override
    protected void initListener() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts the event; nothing in this holder changes until some subscriber
                // reloads and binds new data.
                EventBus.getDefault().post(new RefreshLotteryEvent());
            }
        });
    }

    @Override
    protected void onBind(LotteryProgress data) {
        issue.setText("期号：" + data.getIssue());
        final String sTotalCount = "总需{0}人次";
        int totalCountInt = data.getTotalCount();
        // MessageFormat formats the integer with the default locale's number grouping, so 12000
        // shows as 总需12,000人次 in an English-style locale.
        totalCount.setText(MessageFormat.format(sTotalCount, totalCountInt));

        int surplusCountInt = data.getSurplusCount();
        surplusCount.setText("剩余：" + surplusCountInt + "人次");

        progress.setMax(totalCountInt);
        // Progress counts the filled slots: a total of 100 with 30 left gives max 100 and progress
        // 70.
        progress.setProgress(totalCountInt - surplusCountInt);
    }

}
