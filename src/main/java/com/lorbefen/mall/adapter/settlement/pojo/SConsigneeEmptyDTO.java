/*
 * Deprecated row type for the settlement list. Its processRequest adds nothing to the order
 * request.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

/**
 * 空地址时，处理
 */
@Deprecated
public class SConsigneeEmptyDTO extends SettlementObject {

    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {

    }
}
