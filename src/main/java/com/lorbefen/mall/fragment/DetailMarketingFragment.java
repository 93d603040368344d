/*
 * Base for the marketing sections of the item detail screen, such as the second-kill, group-buy
 * and auction fragments. newInstance picks the subclass from the item type. initViews reads the
 * item and time from the arguments, parses the item's extra info into the subclass's model class,
 * inflates a bottom bar from a ViewStub in the activity and registers with the EventBus.
 * beginTimer starts a MarketingCountDown labelled with this fragment's tag; its events come back
 * through onEventMainThread and fill the four timer fields. looperMarketingStatus posts one
 * delayed onLoopStatus call, and onDestroyView cancels the countdown and the pending call and then
 * unregisters.
 */
package com.lorbefen.mall.fragment;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKAuction;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.event.MarketingCountDownEvent;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.MarketingCountDown;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;

public abstract class DetailMarketingFragment<T> extends BaseInjectFragment {
    protected static final String KEY_ITEM = "ITEM";
    protected static final String KEY_TIME = "TIME";
    // 倒计时更新频率
    protected Long DELAY_MILLIS = 100L;


    protected long argTime;

    protected DetailActivity activity;


    @ViewInject(R.id.itemTitle)
    protected TextView itemTitle;


    @ViewInject(R.id.timerText)
    protected TextView timerText;


    @ViewInject(R.id.timer_hour)
    protected TextView timer_hour;

    @ViewInject(R.id.timer_minute)
    protected TextView timer_minute;

    @ViewInject(R.id.timer_second)
    protected TextView timer_second;

    @ViewInject(R.id.timer_fast)
    protected TextView timer_fast;

    @ViewInject(R.id.nowPrice)
    protected TextView nowPrice;

    @ViewInject(R.id.prePrice)
    protected TextView prePrice;


    @ViewInject(R.id.ruleDialog)
    protected TextView ruleDialog;

    protected CountDownTimer timer;
    protected MKItem mkItem;
    protected T marketing;
    protected MKItemSku sku;
    protected BottomHolder bh;


    private Handler handler = new Handler();
    private Runnable loopTask;

    /**
     * Set to the simple class name followed by the item uid, for example "DetailGroupBuyFragment"
     * plus uid 42 gives "DetailGroupBuyFragment42". It filters countdown and login events, so a
     * fragment ignores events meant for other fragments and items.
     */
    protected String tag;

    public static DetailMarketingFragment newInstance(MKItem mkItem, long time) {
        DetailMarketingFragment fragment = null;
        // Only item types 13, 14 and 15 map to a fragment; any other type returns null.
        switch (mkItem.getItem_type()) {
            case 13:
                fragment = DetailSecondKillFragment.newInstance(mkItem, time);
                break;
            case 14:
                fragment = DetailGroupBuyFragment.newInstance(mkItem, time);
                break;
            case 15:
                MKAuction mkAuction = mkItem.getItem_extra_info().parseModel
                        (MKAuction.class);
                // Auction type 1 selects DetailAuctionUpFragment; every other value selects
                // DetailAuctionDownFragment.
                fragment = mkAuction.getAuction_type() == 1 ? DetailAuctionUpFragment
                        .newInstance(mkItem, time) : DetailAuctionDownFragment.newInstance
                        (mkItem, time);
                break;
        }
        return fragment;
    }

    @CallSuper
    @Override
    protected void initViews() {


        activity = (DetailActivity) super.activity;
        tag = getClass().getSimpleName();
        // Registration happens on each view creation and is matched by the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);

        mkItem = (MKItem) getArguments().getSerializable(KEY_ITEM);

        // Without an item in the arguments, marketing, sku and argTime stay unset and tag is just
        // the class name.
        if (mkItem != null) {
            marketing = mkItem.getItem_extra_info().parseModel(onCast());
            argTime = getArguments().getLong(KEY_TIME);
            // Only the first sku of the item is used, both for the prices and for buy.
            sku = mkItem.getItem_sku_list()[0];
            tag += mkItem.getItem_uid();
        }

        // The stub is looked up in the activity, not in this fragment's view. A ViewStub replaces
        // itself when inflated, so this lookup finds it only on the first inflation in that
        // activity layout.
        bh = new BottomHolder(((ViewStub) activity.findViewById(provideBottomId())).inflate());
        bh.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomBtnClick();
            }
        });

        ruleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRuleDialog();
            }
        });
    }

    @CallSuper
    protected void setupView() {
        long nowPriceLong = sku.getWireless_price();
        long prePriceLong = sku.getMarket_price();
        nowPrice.setText(NumberUtil.getFormatPrice(nowPriceLong));
        prePrice.setText("原价：￥" + NumberUtil.getFormatPrice(prePriceLong));
        // setFlags replaces all of the paint's flags rather than adding to them, so anti-aliasing
        // is set here along with the strike-through.
        prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);// 中划线
        itemTitle.setText(mkItem.getItem_name());
    }


    public void onEventMainThread(MarketingCountDownEvent event) {
        if (event.tag.equals(tag)) {
            // On finish, the timer is stopped and the display is set to zeros before the
            // subclass's onCountDownFinish hook runs.
            if (event.isFinish) {
                cancelTimer();
                updateTimer(new long[]{0, 0, 0, 0});
                onCountDownFinish();
            } else {
                updateTimer(event.time);
            }
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // A containment test is used because isLogin sends the tag plus an optional postfix as the
        // login context. A context of tag followed by "A" still matches this fragment.
        if (event.loginCotext.contains(tag)) {
            onLoginCallback(event);
        }
    }


    /**
     * 开始倒计时
     */
    protected void beginTimer(long endTime, long serverTime) {
        // Any running countdown is cancelled first, so only one timer sends events for this tag.
        cancelTimer();

        Long distance = endTime - serverTime;

        // A deadline already reached only shows zeros and does not call onCountDownFinish. For
        // example, endTime 5000 and serverTime 5000 give a distance of 0.
        if (distance <= 0) {
            updateTimer(new long[]{0, 0, 0, 0});
        } else {
            timer = new MarketingCountDown(distance, DELAY_MILLIS, tag).start();
        }
    }

    /**
     * 取消倒计时
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 更新倒计时
     */
    private void updateTimer(long[] time) {
        // Index 0 is shown without padding, indexes 1 and 2 as two-digit zero-padded values, and
        // index 3 without padding. For example, {1, 5, 7, 3} shows "1", "05", "07" and "3".
        String format = "%02d";
        timer_hour.setText(String.valueOf(time[0]));
        timer_minute.setText(String.format(format, time[1]));
        timer_second.setText(String.format(format, time[2]));
        timer_fast.setText(String.valueOf(time[3]));
    }

    /**
     * 轮询营销活动的状态
     */
    protected void looperMarketingStatus(long time_interval) {
        // At most one loop task is pending, and each task runs onLoopStatus only once; another
        // delayed call is posted only when this method is called again.
        cancelLoopTask();

        // When needLoop is false nothing is scheduled, and any earlier pending task has already
        // been removed.
        if (needLoop()) {
            loopTask = new Runnable() {
                @Override
                public void run() {
                    onLoopStatus();
                }
            };
            handler.postDelayed(loopTask, time_interval);
        }
    }

    private void cancelLoopTask() {
        if (loopTask != null) {
            handler.removeCallbacks(loopTask);
            loopTask = null;
        }
    }

    protected boolean isLogin(){
        return isLogin("");
    }

    /**
     * When logged out, this opens the login screen with the tag plus the postfix as its context
     * and returns false. The result comes back as a LoginEvent, which onEventMainThread routes to
     * onLoginCallback.
     */
    protected boolean isLogin(String contextPostfix) {
        if (!MKUserCenter.isLogin()) {
            LoginActivity.start(this, tag + (TextUtils.isEmpty(contextPostfix) ? "" : contextPostfix));
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // The countdown and the pending handler callback are stopped before the view goes, so
        // neither can update views that belong to the destroyed view.
        cancelTimer();
        cancelLoopTask();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    protected abstract Class<T> onCast();

    protected abstract boolean needLoop();

    protected abstract int provideBottomId();

    protected abstract void onBottomBtnClick();

    protected abstract void onLoopStatus();

    protected abstract void onCountDownFinish();

    protected abstract void onRuleDialog();

    protected abstract void onLoginCallback(LoginEvent event);

    /**
     * Builds a single cart item with quantity 1 from the item and the first sku. It wraps that
     * item in a one-element list inside an outer list and passes it to settlement with the seller
     * id and mode 2. The later setWireless_price call takes the sku's price, overwriting the
     * item-level price set earlier.
     */
    protected void buy (){
        if(mkItem != null) {
            ArrayList<ArrayList<MKCartItem>> items = new ArrayList<>();
            ArrayList<MKCartItem> list = new ArrayList<>();
            MKCartItem item = new MKCartItem();
            item.setSku_uid(sku.getSku_uid());
            item.setItem_uid(mkItem.getItem_uid());
            item.setItem_name(mkItem.getItem_name());
            item.setSeller_id(String.valueOf(mkItem.getSeller_id()));
            if (mkItem.getItem_brand() != null) {
                item.setItem_brand_id(mkItem.getItem_brand().getId());
            }
            item.setCategory_id(String.valueOf(mkItem.getCategory_id()));
            item.setItem_type(mkItem.getItem_type());
            item.setIcon_url(mkItem.getIcon_url());
            item.setMarket_price(String.valueOf(mkItem.getMarket_price()));
            item.setPromotion_price(String.valueOf(mkItem.getPromotion_price()));
            item.setWireless_price(String.valueOf(mkItem.getWireless_price()));
            item.setNumber(1);
            item.setSale_begin(String.valueOf(mkItem.getSale_begin()));
            item.setSale_end(String.valueOf(mkItem.getSale_end()));
            item.setWireless_price(String.valueOf(sku.getWireless_price()));
            list.add(item);
            items.add(list);
            ActivityUtils.settlement(getActivity(), items, mkItem.getSeller_id(), 2);
        }
    }

    /**
     * Binds the button and price text of the bottom bar that initViews inflates from the
     * activity's stub.
     */
    protected class BottomHolder {
        @ViewInject(R.id.btn)
        Button btn;
        @ViewInject(R.id.myPrice)
        TextView myPrice;


        public BottomHolder(View bottom) {
            InjectUtils.injectViews(this, bottom);
        }
    }


    /**
     * Pairs the gray full background with a label for the bottom button; getThemeColor does the
     * same with the red ring background.
     */
    protected BottomBtnBgText getGray(String txt) {
        return new BottomBtnBgText(R.drawable.shape_full_gray, txt);
    }

    protected BottomBtnBgText getThemeColor(String txt) {
        return new BottomBtnBgText(R.drawable.shape_ring_full_red, txt);
    }

    protected class BottomBtnBgText {
        int bgRes;
        String text;

        public BottomBtnBgText(int bgRes, String text) {
            this.bgRes = bgRes;
            this.text = text;
        }
    }

}
