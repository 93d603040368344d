/*
 * Read-only name/value pair that is Serializable. Callers parse value themselves; for example, a
 * quota of "500" cents is 5.00.
 */
package com.brilelia.lib.business.user.coupon;

import java.io.Serializable;

/**
 * A name/value rule entry of a coupon or a marketing activity, e.g. "quota" (coupon value in
 * cents), "consume", "extra". Values are strings as the server sends them.
 */
public class MKProperty implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
