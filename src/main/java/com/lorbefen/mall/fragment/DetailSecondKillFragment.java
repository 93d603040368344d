/*
 * Sets up the seckill page with its layout, rule dialog and button texts. Both the take request
 * and the status poll are sent with the marketing's seckill_uid and the SKU's uid.
 */
package com.lorbefen.mall.fragment;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKSecondKill;
import com.lorbefen.mall.R;

/** Detail of a seckill item (item_type 13). */
public class DetailSecondKillFragment extends DetailLimitedSaleFragment<MKSecondKill> {

    public DetailSecondKillFragment() {
        super(MKSecondKill.class, R.layout.fragment_sec_kill, "秒杀规则", R.layout.dialog_rule_second_kill,
                "已抢光", "立即秒杀");
    }

    public static DetailSecondKillFragment newInstance(MKItem mkItem, long time) {
        return withArgs(new DetailSecondKillFragment(), mkItem, time);
    }

    /**
     * Called by DetailLimitedSaleFragment only while running, not sold out and logged in.
     */
    @Override
    protected void take(MKBusinessListener listener) {
        MKItemCenter.secondKill(marketing.getSeckill_uid(), sku.getSku_uid(), listener);
    }

    @Override
    protected void requestStatus(MKBusinessListener listener) {
        MKItemCenter.getSecondKillStatus(marketing.getSeckill_uid(), sku.getSku_uid(), listener);
    }
}
