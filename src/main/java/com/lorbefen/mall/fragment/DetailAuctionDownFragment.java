/*
 * Specializes DetailAuctionFragment for the falling auction: its own layouts, the lowest-price
 * line, a bid through auctionDownBidPrice, and checkout straight after a successful bid.
 */
package com.lorbefen.mall.fragment;

import android.widget.TextView;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * Detail of a falling auction (item_type 15, auction_type other than 1): it counts down to each
 * price cut (to the end once the lowest price is reached); the first bid takes the item at the
 * current price and goes on to checkout.
 */
public class DetailAuctionDownFragment extends DetailAuctionFragment {

    @ViewInject(R.id.endPrice)
    private TextView endPrice;

    public DetailAuctionDownFragment() {
        // Passes its page layout and its rule dialog layout to the shared auction base.
        super(R.layout.fragment_auction_down, R.layout.dialog_rule_auction_down);
    }

    public static DetailAuctionDownFragment newInstance(MKItem mkItem, long time) {
        return withArgs(new DetailAuctionDownFragment(), mkItem, time);
    }

    @Override
    protected void setupView() {
        super.setupView();
        endPrice.setText("最低价：￥" + NumberUtil.getFormatPrice(marketing.getEnd_price()));
    }

    @Override
    protected long runningEnd() {
        // While the price is still above the end price, the timer counts to the next cut; for
        // example, price 80 with end price 50 shows 距下次降价 until next_cut_time. Once the two are
        // equal, the parent's runningEnd() applies.
        if (marketing.getPrice() > marketing.getEnd_price()) {
            timerText.setText("距下次降价");
            return marketing.getNext_cut_time();
        }
        return super.runningEnd();
    }

    @Override
    protected String bidText() {
        return "立即拍下";
    }

    @Override
    protected void bid(MKBusinessListener listener) {
        MKItemCenter.auctionDownBidPrice(sku.getSku_uid(), listener);
    }

    @Override
    protected void onBid() {
        buy();
    }
}
