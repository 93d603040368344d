/*
 * Read-only model of the multi-shop settlement reply. data bundles one MKShopSettlementInfo per
 * shop, the wealth accounts the user can spend, and the totals over all shops.
 */
package com.brilelia.lib.multiple.settlement;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the multi-shop settlement: one settlement per shop, the user's wealth accounts
 * (balance, points) and the totals over all shops (fen).
 */
public class MKMultipleSettlementResponse extends MKBaseResponse {
    private Data data;

    /**
     * Overrides the base getData with the concrete Data type.
     */
    @Override
    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<MKShopSettlementInfo> settlement_info_list;
        private List<MKWealth> wealth_account_list;
        /**
         * The totals are long integers in fen, so 12345 is 123.45 yuan. Divide by 100 only for
         * display, so no rounding enters sums.
         */
        private long total_price;
        private long delivery_fee;
        private long final_tax_fee;

        public List<MKShopSettlementInfo> getSettlement_info_list() {
            return settlement_info_list;
        }

        public List<MKWealth> getWealth_account_list() {
            return wealth_account_list;
        }

        public long getTotal_price() {
            return total_price;
        }

        public long getDelivery_fee() {
            return delivery_fee;
        }

        public long getFinal_tax_fee() {
            return final_tax_fee;
        }
    }
}
