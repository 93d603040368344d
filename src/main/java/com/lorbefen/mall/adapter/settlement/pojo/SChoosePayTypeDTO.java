/*
 * Settlement row type whose processRequest leaves the order request untouched. The row exists only
 * as an entry in the settlement list.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SChoosePayTypeDTO extends SettlementObject {

    @Override
    public void processRequest(SettlementAdapterData serverData, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {

    }
}
