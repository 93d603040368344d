/*
 * Adds the auction part to the countdown detail page: starting and current prices, and a bottom
 * button chosen from the lifecycle and from whether the user won. It also defines a bid flow that
 * subclasses fill in through bidText, bid and onBid. A click while the auction runs checks login,
 * shows the non-cancelable loading dialog and sends the bid; on success it hides the dialog and
 * hands over to onBid. Status refreshes query by auction_uid.
 */
package com.lorbefen.mall.fragment;

import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKAuction;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * What both auction detail pages share: the starting and current price, a bid by a logged-in user
 * while the auction runs, and the winner's way to checkout once it is over.
 */
public abstract class DetailAuctionFragment extends DetailCountdownFragment<MKAuction> {

    @ViewInject(R.id.auctionPrice)
    private TextView auctionPrice;

    protected DetailAuctionFragment(int layoutId, int ruleLayoutId) {
        super(MKAuction.class, layoutId, R.id.block_bar_action_up, "竞拍规则", ruleLayoutId);
    }

    @Override
    protected void setupView() {
        super.setupView();
        auctionPrice.setText("起拍价：￥" + NumberUtil.getFormatPrice(marketing.getStarting_price()));
    }

    /** Also shows the current price. */
    @Override
    protected void refresh() {
        super.refresh();
        nowPrice.setText(NumberUtil.getFormatPrice(marketing.getPrice()));
    }

    /** The text of the bottom button while the auction runs. */
    protected abstract String bidText();

    /** Sends the user's bid. */
    protected abstract void bid(MKBusinessListener listener);

    /** What follows an accepted bid. */
    protected abstract void onBid();

    @Override
    protected BottomBtnBgText bottomButton() {
        // Lifecycle 2 is the running state: the button shows the subclass's bid text. Any other
        // state shows buy for the winner (is_buyer 1) or a gray ended button for everyone else.
        if (marketing.getLifecycle() == 2) {
            return getThemeColor(bidText());
        }
        return marketing.getIs_buyer() == 1 ? getThemeColor("立即购买") : getGray("已结束");
    }

    @Override
    protected void onBottomBtnClick() {
        if (marketing.getLifecycle() == 2) {
            // When isLogin() is false, nothing is sent.
            if (!isLogin()) {
                return;
            }
            showLoading(false);
            bid(new BusinessListener(getActivity()) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    onBid();
                }
            });
        } else if (marketing.getLifecycle() > 2 && marketing.getIs_buyer() == 1) {
            // A click on the gray button, or before the start (lifecycle below 2), matches neither
            // branch and does nothing.
            buy();
        }
    }

    @Override
    protected void requestStatus(MKBusinessListener listener) {
        MKItemCenter.getAuctionStatus(marketing.getAuction_uid(), listener);
    }
}
