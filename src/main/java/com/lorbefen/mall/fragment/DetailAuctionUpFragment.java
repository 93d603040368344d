package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKAuction;
import com.brilelia.lib.business.item.get.MKAuctionStatusResponse;
import com.brilelia.lib.business.item.get.MKItem;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

/**
 * Detail of a rising auction (item_type 15, auction_type 1): counts down to the start, then to
 * the end, polls the auction state while it is not over, lets a logged-in user bid the current
 * price plus one step, and lets the winner go on to checkout once it is over.
 */
public class DetailAuctionUpFragment extends DetailMarketingFragment<MKAuction> {
    // 状态轮询间隔
    private static final long LOOP_INTERVAL = 5000L;

    @ViewInject(R.id.auctionPrice)
    private TextView auctionPrice;
    @ViewInject(R.id.add_price_range)
    private TextView add_price_range;

    // server time minus the local clock, taken from the item reply's time
    private long timeOffset;
    // end of the countdown now shown; -1 before the first one
    private long timerEnd = -1;

    public static DetailAuctionUpFragment newInstance(MKItem mkItem, long time) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, mkItem);
        args.putLong(KEY_TIME, time);
        DetailAuctionUpFragment fragment = new DetailAuctionUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_auction_up;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupView();
    }

    @Override
    protected void setupView() {
        super.setupView();
        auctionPrice.setText("起拍价：￥" + NumberUtil.getFormatPrice(marketing.getStarting_price()));
        add_price_range.setText("加价幅度：￥" + NumberUtil.getFormatPrice(marketing.getPrice_unit()));
        timeOffset = argTime - SystemClock.elapsedRealtime();
        refresh();
        looperMarketingStatus(LOOP_INTERVAL);
    }

    /**
     * Shows the state of marketing: the countdown (restarted only when its end changes, e.g. when
     * a late bid moves the end), the current price, the user's bid and the bottom button.
     */
    private void refresh() {
        long end;
        if (marketing.getLifecycle() == 1) {
            timerText.setText("距开始");
            end = marketing.getStart_time();
        } else if (marketing.getLifecycle() == 2) {
            timerText.setText("距结束");
            end = marketing.getEnd_time();
        } else {
            timerText.setText("已结束");
            end = 0;
        }
        if (end != timerEnd) {
            timerEnd = end;
            beginTimer(end, SystemClock.elapsedRealtime() + timeOffset);
        }

        nowPrice.setText(NumberUtil.getFormatPrice(marketing.getPrice()));
        bh.myPrice.setText(marketing.getMy_price() > 0
                ? "我的出价：￥" + NumberUtil.getFormatPrice(marketing.getMy_price()) : "");

        BottomBtnBgText bt;
        if (marketing.getLifecycle() == 1) {
            bt = getGray("即将开始");
        } else if (marketing.getLifecycle() == 2) {
            bt = getThemeColor("出价 ￥" + NumberUtil.getFormatPrice(getBidPrice()));
        } else {
            bt = marketing.getIs_buyer() == 1 ? getThemeColor("立即购买") : getGray("已结束");
        }
        bh.btn.setBackgroundResource(bt.bgRes);
        bh.btn.setText(bt.text);
    }

    private long getBidPrice() {
        return marketing.getPrice() + marketing.getPrice_unit();
    }

    @Override
    protected Class<MKAuction> onCast() {
        return MKAuction.class;
    }

    @Override
    protected boolean needLoop() {
        return marketing.getLifecycle() < 3;
    }

    @Override
    protected int provideBottomId() {
        return R.id.block_bar_action_up;
    }

    @Override
    protected void onBottomBtnClick() {
        if (marketing.getLifecycle() == 2) {
            if (!isLogin()) {
                return;
            }
            showLoading(false);
            MKItemCenter.auctionUpBidPrice(sku.getSku_uid(), getBidPrice(), new BusinessListener(getActivity()) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    UIUtil.toast(getActivity(), "出价成功");
                    onLoopStatus();
                }
            });
        } else if (marketing.getLifecycle() > 2 && marketing.getIs_buyer() == 1) {
            buy();
        }
    }

    @Override
    protected void onLoopStatus() {
        MKItemCenter.getAuctionStatus(marketing.getAuction_uid(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                if (!isAdded()) {
                    return;
                }
                MKAuction status = ((MKAuctionStatusResponse) baseObject).getData();
                if (status != null) {
                    marketing = status;
                    refresh();
                }
                looperMarketingStatus(LOOP_INTERVAL);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                if (isAdded()) {
                    looperMarketingStatus(LOOP_INTERVAL);
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    looperMarketingStatus(LOOP_INTERVAL);
                }
            }
        });
    }

    @Override
    protected void onCountDownFinish() {
        // the start or the end has come: ask the server for the new state now
        onLoopStatus();
    }

    @Override
    protected void onRuleDialog() {
        new MarketingRuleDialog(getActivity(), "竞拍规则",
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rule_auction_up, null)).show();
    }

    @Override
    protected void onLoginCallback(LoginEvent event) {
        onBottomBtnClick();
    }
}
