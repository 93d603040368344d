/*
 * Shows a rising auction, where each bid is the current price plus one fixed step. The parent
 * classes handle the countdown, the polling and the bottom button. This class fixes the bid amount
 * and its button text, shows the step and the user's own highest bid, and reacts to a successful
 * bid.
 */
package com.lorbefen.mall.fragment;

import android.widget.TextView;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

/**
 * Detail of a rising auction (item_type 15, auction_type 1): a bid is the current price plus one
 * step; the user's highest bid is shown.
 */
public class DetailAuctionUpFragment extends DetailAuctionFragment {

    @ViewInject(R.id.add_price_range)
    private TextView add_price_range;

    public DetailAuctionUpFragment() {
        super(R.layout.fragment_auction_up, R.layout.dialog_rule_auction_up);
    }

    public static DetailAuctionUpFragment newInstance(MKItem mkItem, long time) {
        return withArgs(new DetailAuctionUpFragment(), mkItem, time);
    }

    @Override
    protected void setupView() {
        super.setupView();
        add_price_range.setText("加价幅度：￥" + NumberUtil.getFormatPrice(marketing.getPrice_unit()));
    }

    @Override
    protected void refresh() {
        super.refresh();
        // my_price of 0 or less clears the line, so a user who has not bid sees nothing.
        bh.myPrice.setText(marketing.getMy_price() > 0
                ? "我的出价：￥" + NumberUtil.getFormatPrice(marketing.getMy_price()) : "");
    }

    /**
     * Gives the only amount a tap can offer: e.g. price 10000 and price_unit 500 give 10500. Both
     * the button text and the request use it, so the button shows what a tap sends, as of the last
     * refresh.
     */
    private long getBidPrice() {
        return marketing.getPrice() + marketing.getPrice_unit();
    }

    @Override
    protected String bidText() {
        return "出价 ￥" + NumberUtil.getFormatPrice(getBidPrice());
    }

    @Override
    protected void bid(MKBusinessListener listener) {
        MKItemCenter.auctionUpBidPrice(sku.getSku_uid(), getBidPrice(), listener);
    }

    @Override
    protected void onBid() {
        UIUtil.toast(getActivity(), "出价成功");
        onLoopStatus();
    }
}
