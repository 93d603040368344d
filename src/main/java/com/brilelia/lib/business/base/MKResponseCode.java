/*
 * String constants that are matched against a reply's code with equals, as BrileliaLib does with
 * SUCCESS.
 */
package com.brilelia.lib.business.base;

/**
 * Values of the "code" field of a reply envelope.
 */
public class MKResponseCode {

    public static final String SUCCESS = "10000";

    public static final String ACCESS_TOKEN_MISS = "20001";

    public static final String ACCESS_TOKEN_INVALID = "20002";
}
