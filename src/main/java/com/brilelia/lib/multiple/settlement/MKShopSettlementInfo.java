/*
 * A deserialized per-shop entry of MKMultipleSettlementResponse, read through getters only.
 */
package com.brilelia.lib.multiple.settlement;

import com.brilelia.lib.business.item.get.MKItemShopInfo;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.settlement.MKSettlement;

import java.io.Serializable;

/**
 * One shop of a multi-shop settlement: the shop, its settlement, whether it offers store delivery
 * and self pickup (1 yes, 0 no), and the store the server picked for it (may be null).
 */
public class MKShopSettlementInfo implements Serializable {
    private MKItemShopInfo shop_info;
    private MKSettlement settlement_info;
    /**
     * The support flags are ints, not booleans, so compare them with 1. support_pick_up 1 allows
     * self pickup, and a missing key reads as 0.
     */
    private int support_delivery;
    private int support_pick_up;
    /**
     * Check store_info for null before reading it.
     */
    private MKStore store_info;

    public MKItemShopInfo getShop_info() {
        return shop_info;
    }

    public MKSettlement getSettlement_info() {
        return settlement_info;
    }

    public int getSupport_delivery() {
        return support_delivery;
    }

    public int getSupport_pick_up() {
        return support_pick_up;
    }

    public MKStore getStore_info() {
        return store_info;
    }
}
