/*
 * Narrows the base response's data to MKSecondKill, so a refreshed seckill state is read through
 * the same getters as the item's own view.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of SECOND_KILL_STATUS (seckill state): data carries the same fields as the seckill view of the item's
 * item_extra_info, with their current values.
 */
public class MKSecondKillStatusResponse extends MKBaseResponse {
    private MKSecondKill data;

    @Override
    public MKSecondKill getData() {
        return data;
    }
}
