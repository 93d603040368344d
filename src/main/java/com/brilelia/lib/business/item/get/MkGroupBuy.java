/*
 * Adds the group-buy uid to the inherited stock and lifecycle fields.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * The group-buy view of an item's item_extra_info (read with MKItemExtraInfo.parseModel), and
 * the data of the GROUP_BUY_STATUS reply. Its nested GrantRule is also the type of
 * MKItemExtraInfo.grant_rule; nothing reads the rule's content.
 */
public class MkGroupBuy extends MKLimitedSale {
    private String group_buy_uid;

    public String getGroup_buy_uid() {
        return group_buy_uid;
    }

    /**
     * Declares no fields, so none of the rule's content is kept on the object.
     */
    public static class GrantRule implements Serializable {
    }
}
