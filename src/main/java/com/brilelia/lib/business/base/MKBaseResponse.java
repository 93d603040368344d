/*
 * Adds the reply code to the message held by MKBaseObject; the code stays a String and is compared
 * by value with MKResponseCode constants such as SUCCESS.
 */
package com.brilelia.lib.business.base;

/**
 * The reply envelope {"code":..., "msg":..., "data":...}. This class has no data field of its
 * own: each subclass declares its own typed field named data and overrides getData covariantly,
 * so a plain MKBaseResponse reads only code and msg and its getData returns null. Subclasses
 * must not declare fields named code or msg (Gson refuses duplicate field names).
 */
public class MKBaseResponse extends MKBaseObject {

    private String code;

    public String getCode() {
        return code;
    }
}
