/*
 * Read-only pair of code and value, both Strings, so a flag such as collected is tested by
 * comparing value with "1".
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A business property of an item for the current user, e.g. code IC_SYS_P_BIZ_000001 with value
 * "1" when the user has collected the item.
 */
public class MKItemBizProperty implements Serializable {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
