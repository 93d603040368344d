/*
 * Holder for the pay-type row; its onBind sets nothing, so the row shows only its layout.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SChoosePayTypeDTO;

public class SChoosePayTypeHolder extends SettlementHolder<SChoosePayTypeDTO> {

    @Override
    protected void onBind(SChoosePayTypeDTO data) {

    }
}
