/*
 * Response wrapper whose getData override narrows the return type to MKSettlementInfo, which holds
 * one MKSettlement. Callers reach it by chaining getData().getSettlement_info(), and either step
 * may return null.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKSettlementResponse extends MKBaseResponse {
    private MKSettlementInfo data;

    @Override
    public MKSettlementInfo getData() {
        return data;
    }

    public void setData(MKSettlementInfo data) {
        this.data = data;
    }

    /**
     * Holds only the settlement reference and derives nothing.
     */
    public static class MKSettlementInfo implements Serializable {
        private MKSettlement settlement_info;

        public MKSettlement getSettlement_info() {
            return settlement_info;
        }

        public void setSettlement_info(MKSettlement settlement_info) {
            this.settlement_info = settlement_info;
        }
    }
}
