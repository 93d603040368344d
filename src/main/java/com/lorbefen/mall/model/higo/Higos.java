/*
 * Stateless helpers that read cross-border settings from BizInfo. hasHigoInfo is the guard for the
 * two methods that dereference getHigo_info, while calculateTaxFee works from a HigoExtraInfo
 * alone.
 */
package com.lorbefen.mall.model.higo;

import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.shared.HigoExtraInfo;

/**
 * Cross-border (higo) rules of the mall, from the session's BizInfo.
 */
public class Higos {

    /**
     * True when the mall is a cross-border one (higo_mark 1).
     */
    public static boolean isHigoBiz(BizInfo bizInfo) {
        // A null BizInfo counts as not cross-border.
        return bizInfo != null && bizInfo.peekIsHigoMark();
    }

    /**
     * True when the mall is a cross-border one and sent its limits.
     */
    public static boolean hasHigoInfo(BizInfo bizInfo) {
        // Relies on isHigoBiz to rule out a null BizInfo before getHigo_info is called.
        return isHigoBiz(bizInfo) && bizInfo.getHigo_info() != null;
    }

    /**
     * Tax of number pieces: (unit price + unit service price) × tax rate × number, 0 without higo
     * data. E.g. 1000 + 200 at 0.1 for 3 pieces gives 360.
     */
    public static long calculateTaxFee(long unitPrice, long unitServicePrice, HigoExtraInfo higoExtraInfo, int number) {
        if (higoExtraInfo == null) {
            return 0;
        }
        // The cast truncates toward zero and drops any fraction of a minor unit. For example, 999
        // + 0 at 0.15 for 1 piece is 149.85, returned as 149.
        return (long) ((unitPrice + unitServicePrice) * higoExtraInfo.getTax_rate() * number);
    }

    /**
     * A single cross-border piece may always be bought; more than one may not when the order
     * price (with tax) is above the mall's order_amount_limit. Callers check hasHigoInfo first.
     */
    public static boolean reachOrderHigoLimit(BizInfo bizInfo, HigoData higoData) {
        // Zero pieces also pass here.
        if (higoData.getHigoItemNum() <= 1) {
            return false;
        }
        // The test is strictly greater, so an order equal to the limit passes. With a limit of
        // 200000, an order of 200000 is allowed and 200001 is not.
        return higoData.getOrderPrice() > bizInfo.getHigo_info().getOrder_amount_limit();
    }

    /**
     * The message the mall gives for the limit.
     */
    public static CharSequence getCartLimitMsg(BizInfo bizInfo) {
        // Needs the same hasHigoInfo check as reachOrderHigoLimit before it is called.
        return bizInfo.getHigo_info().getItem_limit_msg();
    }
}
