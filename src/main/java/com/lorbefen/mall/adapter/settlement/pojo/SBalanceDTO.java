/*
 * Balance variant of the shared balance/point row. Both constructors fix the tag to BALANCE, and
 * the one-argument form shows the divider.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;

public class SBalanceDTO extends SBalancePointDTO {

    public SBalanceDTO(SettlementAdapterData data) {
        super(data, BALANCE);
    }

    public SBalanceDTO(SettlementAdapterData data, boolean showDivider) {
        super(data, BALANCE, showDivider);
    }
}
