/*
 * Adds nothing; all behaviour is inherited from the same-named parent activity.
 */
package com.jalmeza.mall.wxapi;

public class WXPayEntryActivity extends com.lorbefen.mall.wxapi.WXPayEntryActivity {}
