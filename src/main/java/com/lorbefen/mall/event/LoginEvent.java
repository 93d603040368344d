/*
 * A plain holder with one public field, which receivers read directly.
 */
package com.lorbefen.mall.event;

/**
 * Posted after a successful login; loginCotext names the screen or action that asked for it.
 */
public class LoginEvent {
    public String loginCotext;

    public LoginEvent(String loginCotext) {
        this.loginCotext = loginCotext;
    }
}
