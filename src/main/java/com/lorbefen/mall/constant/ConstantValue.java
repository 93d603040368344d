/*
 * Shared constants: a response marker string, three token key names, and the coupon page size.
 */
package com.lorbefen.mall.constant;

public final class ConstantValue {
    public static final String RECEIVER_WAIT_WE_CHAT_CODE = "WE_CHAT_CODE_RESP_SUCCESS";

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_SESSION_TOKEN = "session_token";

    /**
     * 优惠券分页，一页最多显示
     */
    public static final int COUPON_PAGE_SHOW_NUM = 15;

}
