/*
 * Adds the seckill uid to the inherited stock and lifecycle fields, so one type serves both the
 * item's view and the status reply.
 */
package com.brilelia.lib.business.item.get;

/**
 * The seckill view of an item's item_extra_info (read with MKItemExtraInfo.parseModel), and the
 * data of the SECOND_KILL_STATUS reply.
 */
public class MKSecondKill extends MKLimitedSale {
    private String seckill_uid;

    public String getSeckill_uid() {
        return seckill_uid;
    }
}
