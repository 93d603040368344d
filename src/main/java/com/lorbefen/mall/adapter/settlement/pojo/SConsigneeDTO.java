/*
 * Wraps the shared settlement data to expose the delivery address as a row. Getting or setting the
 * consignee goes straight to that shared data, so the row itself holds no copy.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SConsigneeDTO extends SettlementObject {

    private SettlementAdapterData data;

    public SConsigneeDTO(SettlementAdapterData data) {
        this.data = data;
    }

    /**
     * The new consignee is stored in the shared data, which is where later request building reads
     * it from.
     */
    public void setConsignee(MKConsignee consignee) {
        data.setConsignee(consignee);
    }

    public MKConsignee getConsignee() {
        return data.getConsignee();
    }

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        //收货人地址在SDeliveryTypeDTO中写入订单
    }
}
