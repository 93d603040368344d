/*
 * Binds a divider row whose layout needs no data, so binding does nothing.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SDividerDTO;

public class SDividerHolder extends SettlementHolder<SDividerDTO> {
    @Override
    protected void onBind(SDividerDTO data) {
    }
}
