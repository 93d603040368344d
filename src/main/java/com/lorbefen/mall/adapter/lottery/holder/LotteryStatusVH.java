/*
 * Renders a lottery's lifecycle description and shows the rule link only while the lifecycle is
 * LIFECYCLE_OPEN. The count line depends on the lifecycle: it is blank when disabled, shows the
 * winning code when open, and otherwise shows the user's attend count highlighted through HTML.
 * The click handler is installed once and reads whatever item onBind last received.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLottery;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.LotteryRuleAct;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryStatus;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.ViewUtils;

import java.text.MessageFormat;

/**
 * 状态控制器
 * <p>
 */
public class LotteryStatusVH extends ViewHolder2<LotteryStatus> {

    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.rule)
    private TextView rule;
    @ViewInject(R.id.myCount)
    private TextView myCount;

    @Override
    protected void initListener() {
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKLottery lottery = getData().getLottery();
                // The lifecycle is checked again at click time because the listener outlives any
                // single bind, and the bound item may have changed since it was set.
                if (lottery != null && lottery.getLifecycle() == MKLottery.LIFECYCLE_OPEN) {
                    String item_uid = lottery.getCrowd_funding_uid();
                    LotteryRuleAct.open(getContext(), item_uid);
                }
            }
        });
    }

    @Override
    protected void onBind(LotteryStatus data) {
        MKLottery lottery = data.getLottery();
        int lifecycle = lottery.getLifecycle();
        status.setText(MKLottery.getLifecycleDesc(lifecycle));

        ViewUtils.setVisibility(rule, lifecycle == MKLottery.LIFECYCLE_OPEN);

        if (lifecycle == MKLottery.LIFECYCLE_DISABLE) {
            myCount.setText("");
        } else if (lifecycle == MKLottery.LIFECYCLE_OPEN) {
            myCount.setText("中奖号码：" + lottery.getCode());
        } else {
            // MessageFormat treats single quotes as quoting, so it drops them and emits
            // color=#ff6600 with no quotes around the value.
            String rawText = "本期已参与<font color='#ff6600'>{0}</font>次";
            // With an attend count of 3, the formatted text is 本期已参与<font color=#ff6600>3</font>次,
            // and Html.fromHtml turns the font tag into coloured text.
            String formatted = MessageFormat.format(rawText, lottery.getUser_attend_count());
            myCount.setText(Html.fromHtml(formatted));
        }
    }

}
