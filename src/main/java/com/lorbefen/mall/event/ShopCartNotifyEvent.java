/*
 * A public-field holder; the tag lets each tab badge keep only the count meant for it.
 */
package com.lorbefen.mall.event;

/**
 * The cart item count for the badge of the tab with the given tag.
 */
public class ShopCartNotifyEvent {
    public String tag;
    public int num;

    public ShopCartNotifyEvent(String tag, int num) {
        this.tag = tag;
        this.num = num;
    }
}
