/*
 * Fills an empty or failed-state row that covers the screen below the title bar, showing the image
 * and message from LotteryError. Tapping the row posts a ShopDetailRefreshEvent on the EventBus. A
 * goLottery button, when the layout has one, opens the lottery list page on the configured host.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryError;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.nav.Nav;

public class LotteryErrorVH extends ViewHolder2<LotteryError> {

    @ViewInject(R.id.errorImg)
    private ImageView errorImg;
    @ViewInject(R.id.errorMsg)
    private TextView errorMsg;
    @ViewInject(R.id.goLottery)
    private TextView goLottery;

    @Override
    protected void initListener() {
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShopDetailActivity.ShopDetailRefreshEvent(true));
            }
        });
        // Guarded for null because the button is optional; without it, only the row-level refresh
        // tap applies.
        if(goLottery != null) {
            goLottery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //去夺宝列表
                    Nav.from(getContext()).toUri("http://" + CompanyConfiguration.getInstance().getHost() + getContext().getString(R.string.url_lottery_list));
                }
            });
        }
    }

    @Override
    protected void onBind(LotteryError data) {
        Resources resources = getContext().getResources();
        // Row height is the screen height minus the title bar dimension, for example 1920 - 144 =
        // 1776px, so the row fills the visible area.
        int heightPixels = (int) (resources.getDisplayMetrics().heightPixels - resources.getDimension(R.dimen.default_title_height));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightPixels);
        getContentView().setLayoutParams(lp);
        errorImg.setImageResource(data.getErrorImg());
        errorMsg.setText(data.getErrorMsg());
    }
}
