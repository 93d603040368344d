/*
 * Shows a section title, and a tap anywhere on the row opens a screen chosen by matching that
 * title against three fixed labels. The targets are the past-winners screen, the share-order
 * comment list for the lottery's origin SKU, or a browser page with image and text details.
 * Because the displayed text doubles as the routing key, the data's text must equal these
 * constants exactly.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLottery;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BrowserActivity;
import com.lorbefen.mall.activity.LotteryCommentListAct;
import com.lorbefen.mall.activity.PastLotteryWinnerAct;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryTitleSkip;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;

/**
 * 众筹的分区跳转界面（往期中奖、晒单、图文详情）
 * <p>
 */
public class LotteryTitleSkipVH extends ViewHolder2<LotteryTitleSkip> {

    /**
     * These labels are both shown text and switch keys; a title that matches none of them does
     * nothing when tapped.
     */
    private static final String KEY_PAST_LOTTERY_WINNER = "往期中奖";
    private static final String KEY_COMMENT = "晒单";
    private static final String KEY_DETAIL_IMAGE_TEXT = "图文详情";

    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void initListener() {
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = getData().getText();
                MKLottery lottery = getData().getLottery();

                // A switch on a String throws NullPointerException when text is null.
                switch (text) {
                    case KEY_PAST_LOTTERY_WINNER:
                        PastLotteryWinnerAct.open(getContext(), lottery);
                        break;

                    case KEY_DETAIL_IMAGE_TEXT:
                        // item_uid is joined with '&', so it forms a valid query parameter only if
                        // the configured base URL already carries a query string.
                        String url = CompanyConfiguration.getInstance().getUrlPicDetail() + "&item_uid=" + lottery.getItem_uid();
                        String title = KEY_DETAIL_IMAGE_TEXT;
                        BrowserActivity.open(getContext(), url, title);
                        break;

                    case KEY_COMMENT:
                        LotteryCommentListAct.show(getContext(), lottery.getOrigin_sku_uid());
                        break;
                }
            }
        });
    }

    @Override
    protected void onBind(LotteryTitleSkip data) {
        title.setText(data.getText());
    }

}
