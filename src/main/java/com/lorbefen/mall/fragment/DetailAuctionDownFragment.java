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

/**
 * Detail of a falling auction (item_type 15, auction_type other than 1): counts down to the
 * start, then to each price cut (to the end once the lowest price is reached), polls the auction
 * state while it is not over, and lets a logged-in user take the item at the current price and
 * go on to checkout.
 */
public class DetailAuctionDownFragment extends DetailMarketingFragment<MKAuction> {
    // 状态轮询间隔
    private static final long LOOP_INTERVAL = 5000L;

    @ViewInject(R.id.auctionPrice)
    private TextView auctionPrice;
    @ViewInject(R.id.endPrice)
    private TextView endPrice;

    // server time minus the local clock, taken from the item reply's time
    private long timeOffset;
    // end of the countdown now shown; -1 before the first one
    private long timerEnd = -1;

    public static DetailAuctionDownFragment newInstance(MKItem mkItem, long time) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, mkItem);
        args.putLong(KEY_TIME, time);
        DetailAuctionDownFragment fragment = new DetailAuctionDownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_auction_down;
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
        endPrice.setText("最低价：￥" + NumberUtil.getFormatPrice(marketing.getEnd_price()));
        timeOffset = argTime - SystemClock.elapsedRealtime();
        refresh();
        looperMarketingStatus(LOOP_INTERVAL);
    }

    /**
     * Shows the state of marketing: the countdown (restarted only when its end changes), the
     * current price and the bottom button.
     */
    private void refresh() {
        long end;
        if (marketing.getLifecycle() == 1) {
            timerText.setText("距开始");
            end = marketing.getStart_time();
        } else if (marketing.getLifecycle() == 2 && marketing.getPrice() > marketing.getEnd_price()) {
            timerText.setText("距下次降价");
            end = marketing.getNext_cut_time();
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

        BottomBtnBgText bt;
        if (marketing.getLifecycle() == 1) {
            bt = getGray("即将开始");
        } else if (marketing.getLifecycle() == 2) {
            bt = getThemeColor("立即拍下");
        } else {
            bt = marketing.getIs_buyer() == 1 ? getThemeColor("立即购买") : getGray("已结束");
        }
        bh.btn.setBackgroundResource(bt.bgRes);
        bh.btn.setText(bt.text);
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
            MKItemCenter.auctionDownBidPrice(sku.getSku_uid(), new BusinessListener(getActivity()) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    buy();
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
        // the start, a price cut or the end has come: ask the server for the new state now
        onLoopStatus();
    }

    @Override
    protected void onRuleDialog() {
        new MarketingRuleDialog(getActivity(), "竞拍规则",
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rule_auction_down, null)).show();
    }

    @Override
    protected void onLoginCallback(LoginEvent event) {
        onBottomBtnClick();
    }
}
