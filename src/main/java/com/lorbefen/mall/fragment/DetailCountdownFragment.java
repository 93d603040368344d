/*
 * Runs the countdown and state polling shared by the marketing detail pages. setupView fixes the
 * server-time offset once, draws the state with refresh, then starts polling every five seconds.
 * Each successful poll replaces marketing with the server's state and calls refresh again. refresh
 * picks the instant to count down to from the lifecycle and restarts the timer only when that
 * instant changes; a finished countdown triggers an immediate poll. Subclasses supply the bottom
 * button for running or ended states and the status request, and a tap that needed a login is
 * replayed.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKMarketingState;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.event.LoginEvent;

/**
 * What the marketing detail pages (seckill, group buy, both auctions) share: they count down to the
 * start, then to the end, poll the marketing state while it is not over (and at once when a
 * countdown ends), show the bottom button for the state, and go on with a tap on it after a login.
 */
public abstract class DetailCountdownFragment<T extends MKMarketingState> extends DetailMarketingFragment<T> {
    // 状态轮询间隔
    private static final long LOOP_INTERVAL = 5000L;
    // argument holding the offset taken when the view was first set up
    private static final String KEY_OFFSET = "time_offset";

    /**
     * Class of the status reply; onLoopStatus casts the reply data with it, so it must match what
     * requestStatus returns.
     */
    private final Class<T> type;
    private final int layoutId;
    private final int bottomId;
    private final String ruleTitle;
    private final int ruleLayoutId;

    // server time minus the local clock, taken from the item reply's time
    private long timeOffset;
    // end of the countdown now shown; -1 before the first one
    private long timerEnd = -1;

    protected DetailCountdownFragment(Class<T> type, int layoutId, int bottomId, String ruleTitle, int ruleLayoutId) {
        this.type = type;
        this.layoutId = layoutId;
        this.bottomId = bottomId;
        this.ruleTitle = ruleTitle;
        this.ruleLayoutId = ruleLayoutId;
    }

    /** The fragment with the item and the server time of the item reply as its arguments. */
    protected static <F extends DetailMarketingFragment<?>> F withArgs(F fragment, MKItem mkItem, long time) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, mkItem);
        args.putLong(KEY_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return layoutId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupView();
    }

    @Override
    protected void setupView() {
        super.setupView();
        Bundle args = getArguments();
        // The offset is kept in the arguments, which survive recreation, so a recreated fragment
        // keeps the offset taken when the reply was fresh instead of pairing the old reply time
        // with a later clock. E.g. reply time 1,000,000 at elapsedRealtime 200,000 gives 800,000;
        // five seconds later the server time is 205,000 + 800,000 = 1,005,000.
        if (!args.containsKey(KEY_OFFSET)) {
            args.putLong(KEY_OFFSET, argTime - SystemClock.elapsedRealtime());
        }
        timeOffset = args.getLong(KEY_OFFSET);
        refresh();
        looperMarketingStatus(LOOP_INTERVAL);
    }

    /**
     * Shows the state of marketing: the countdown (restarted only when its end changes, e.g. when
     * a late bid moves the end) and the bottom button.
     */
    protected void refresh() {
        // Lifecycle 1 counts to the start, 2 to runningEnd(), and any other value passes end 0
        // with 已结束.
        long end;
        if (marketing.getLifecycle() == 1) {
            timerText.setText("距开始");
            end = marketing.getStart_time();
        } else if (marketing.getLifecycle() == 2) {
            end = runningEnd();
        } else {
            timerText.setText("已结束");
            end = 0;
        }
        // refresh runs on every poll; restarting only on a changed end keeps one timer running,
        // and timerEnd starting at -1 makes the first call start it.
        if (end != timerEnd) {
            timerEnd = end;
            beginTimer(end, SystemClock.elapsedRealtime() + timeOffset);
        }

        // Before the start every subclass shows the same gray 即将开始 button; after it the subclass
        // decides.
        BottomBtnBgText bt = marketing.getLifecycle() == 1 ? getGray("即将开始") : bottomButton();
        bh.btn.setBackgroundResource(bt.bgRes);
        bh.btn.setText(bt.text);
    }

    /** What a running marketing counts down to: its end (timerText tells which). */
    protected long runningEnd() {
        timerText.setText("距结束");
        return marketing.getEnd_time();
    }

    /** The bottom button of a running or ended marketing. */
    protected abstract BottomBtnBgText bottomButton();

    /** Asks the server for the marketing's current state. */
    protected abstract void requestStatus(MKBusinessListener listener);

    @Override
    protected Class<T> onCast() {
        return type;
    }

    @Override
    protected boolean needLoop() {
        // Polling is wanted while lifecycle is 1 or 2.
        return marketing.getLifecycle() < 3;
    }

    @Override
    protected int provideBottomId() {
        return bottomId;
    }

    @Override
    protected void onLoopStatus() {
        requestStatus(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // A reply that arrives after the fragment was detached is dropped and no next poll
                // is scheduled, which ends the loop.
                if (!isAdded()) {
                    return;
                }
                T status = type.cast(baseObject.getData());
                // A reply without data keeps the old state but still schedules the next poll.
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
        new MarketingRuleDialog(getActivity(), ruleTitle,
                LayoutInflater.from(getActivity()).inflate(ruleLayoutId, null)).show();
    }

    /**
     * Replays the bottom-button tap that needed a login, so the user need not tap again.
     */
    @Override
    protected void onLoginCallback(LoginEvent event) {
        onBottomBtnClick();
    }
}
