/*
 * Points variant of the shared balance/point row. Both constructors fix the tag to POINT, and the
 * one-argument form shows the divider.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;

public class SPointDTO extends SBalancePointDTO {

    public SPointDTO(SettlementAdapterData data) {
        super(data, POINT);
    }

    public SPointDTO(SettlementAdapterData data, boolean showDivider) {
        super(data, POINT, showDivider);
    }
}
