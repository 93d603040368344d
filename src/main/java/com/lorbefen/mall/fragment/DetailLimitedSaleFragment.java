/*
 * Adds the stock rule and the take-then-checkout step to the countdown pages. The bottom button
 * shows the take text only while the sale runs and is not sold out. A tap asks the subclass to
 * take a unit and calls buy() when that succeeds.
 */
package com.lorbefen.mall.fragment;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.get.MKLimitedSale;
import com.lorbefen.mall.R;
import com.lorbefen.mall.listeners.BusinessListener;

/**
 * Detail of a sale with a stock (seckill, group buy): while it runs and is not sold out, a logged-in
 * user takes one unit of the first SKU and goes on to checkout with it.
 */
public abstract class DetailLimitedSaleFragment<T extends MKLimitedSale> extends DetailCountdownFragment<T> {
    private final String soldOutText;
    private final String takeText;

    protected DetailLimitedSaleFragment(Class<T> type, int layoutId, String ruleTitle, int ruleLayoutId,
                                        String soldOutText, String takeText) {
        // Every limited sale uses the same bottom bar id.
        super(type, layoutId, R.id.block_bar_second_kill, ruleTitle, ruleLayoutId);
        this.soldOutText = soldOutText;
        this.takeText = takeText;
    }

    /** Asks the server for one unit of the SKU. */
    protected abstract void take(MKBusinessListener listener);

    @Override
    protected BottomBtnBgText bottomButton() {
        if (marketing.getLifecycle() == 2) {
            return isSoldOut() ? getGray(soldOutText) : getThemeColor(takeText);
        }
        return getGray("已结束");
    }

    /**
     * E.g. stock 100 with count 100 is sold out, while stock 0 never is.
     */
    private boolean isSoldOut() {
        // stock_num 0 means no limit
        return marketing.getStock_num() > 0 && marketing.getCurrent_count() >= marketing.getStock_num();
    }

    @Override
    protected void onBottomBtnClick() {
        // The tap is ignored unless the state allows it; when not logged in, onLoginCallback calls
        // this again after a login.
        if (marketing.getLifecycle() != 2 || isSoldOut() || !isLogin()) {
            return;
        }
        showLoading(false);
        take(new BusinessListener(getActivity()) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                buy();
            }
        });
    }
}
