/*
 * Carries no data: posting the type alone is the signal.
 */
package com.brilelia.lib.foundation.event;

/**
 * Asks the app to open its login screen.
 */
public class NotifyLoginEvent {

    public NotifyLoginEvent() {
    }
}
