/*
 * Names the three platforms PlatformFactory builds sign-in and share handlers for.
 */
package com.brilelia.lib.share.constant;

public enum Platform {
    WE_CHAT,
    WE_CHAT_TIME_LINE,
    SINA
}
