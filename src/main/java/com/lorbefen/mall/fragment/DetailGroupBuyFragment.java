/*
 * Sets up the group-buy page with its layout, rule dialog and button texts. Both the join request
 * and the status poll are sent with the marketing's group_buy_uid and the SKU's uid.
 */
package com.lorbefen.mall.fragment;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MkGroupBuy;
import com.lorbefen.mall.R;

/** Detail of a group-buy item (item_type 14). */
public class DetailGroupBuyFragment extends DetailLimitedSaleFragment<MkGroupBuy> {

    public DetailGroupBuyFragment() {
        super(MkGroupBuy.class, R.layout.fragment_group_buy, "团购规则", R.layout.dialog_rule_group_buy,
                "已售罄", "立即参团");
    }

    public static DetailGroupBuyFragment newInstance(MKItem mkItem, long time) {
        return withArgs(new DetailGroupBuyFragment(), mkItem, time);
    }

    /**
     * Called by DetailLimitedSaleFragment only while running, not sold out and logged in.
     */
    @Override
    protected void take(MKBusinessListener listener) {
        MKItemCenter.groupBuy(marketing.getGroup_buy_uid(), sku.getSku_uid(), listener);
    }

    @Override
    protected void requestStatus(MKBusinessListener listener) {
        MKItemCenter.getGroupBuyStatus(marketing.getGroup_buy_uid(), sku.getSku_uid(), listener);
    }
}
