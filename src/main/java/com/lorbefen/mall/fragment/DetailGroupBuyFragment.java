package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKGroupBuyStatusResponse;
import com.brilelia.lib.business.item.get.MkGroupBuy;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.listeners.BusinessListener;

/**
 * Detail of a group-buy item (item_type 14): counts down to the start, then to the end, polls
 * the group-buy state while it is not over, and lets a logged-in user join the group buy and go
 * on to checkout with one of the first SKU.
 */
public class DetailGroupBuyFragment extends DetailMarketingFragment<MkGroupBuy> {
    // 状态轮询间隔
    private static final long LOOP_INTERVAL = 5000L;

    // server time minus the local clock, taken from the item reply's time
    private long timeOffset;
    // end of the countdown now shown; -1 before the first one
    private long timerEnd = -1;

    public static DetailGroupBuyFragment newInstance(MKItem mkItem, long time) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, mkItem);
        args.putLong(KEY_TIME, time);
        DetailGroupBuyFragment fragment = new DetailGroupBuyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_group_buy;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupView();
    }

    @Override
    protected void setupView() {
        super.setupView();
        timeOffset = argTime - SystemClock.elapsedRealtime();
        refresh();
        looperMarketingStatus(LOOP_INTERVAL);
    }

    /**
     * Shows the state of marketing: the countdown (restarted only when its end changes) and the
     * bottom button.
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

        BottomBtnBgText bt;
        if (marketing.getLifecycle() == 1) {
            bt = getGray("即将开始");
        } else if (marketing.getLifecycle() == 2) {
            bt = isSoldOut() ? getGray("已售罄") : getThemeColor("立即参团");
        } else {
            bt = getGray("已结束");
        }
        bh.btn.setBackgroundResource(bt.bgRes);
        bh.btn.setText(bt.text);
    }

    private boolean isSoldOut() {
        // stock_num 0 means no limit
        return marketing.getStock_num() > 0 && marketing.getCurrent_count() >= marketing.getStock_num();
    }

    @Override
    protected Class<MkGroupBuy> onCast() {
        return MkGroupBuy.class;
    }

    @Override
    protected boolean needLoop() {
        return marketing.getLifecycle() < 3;
    }

    @Override
    protected int provideBottomId() {
        return R.id.block_bar_second_kill;
    }

    @Override
    protected void onBottomBtnClick() {
        if (marketing.getLifecycle() != 2 || isSoldOut() || !isLogin()) {
            return;
        }
        showLoading(false);
        MKItemCenter.groupBuy(marketing.getGroup_buy_uid(), sku.getSku_uid(), new BusinessListener(getActivity()) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                buy();
            }
        });
    }

    @Override
    protected void onLoopStatus() {
        MKItemCenter.getGroupBuyStatus(marketing.getGroup_buy_uid(), sku.getSku_uid(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                if (!isAdded()) {
                    return;
                }
                MkGroupBuy status = ((MKGroupBuyStatusResponse) baseObject).getData();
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
        new MarketingRuleDialog(getActivity(), "团购规则",
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rule_group_buy, null)).show();
    }

    @Override
    protected void onLoginCallback(LoginEvent event) {
        onBottomBtnClick();
    }
}
