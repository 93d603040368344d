/*
 * Wraps greenrobot's default bus in a singleton of its own. Each method looks up the default bus
 * on every call and passes straight through, so all callers share one subscriber registry.
 */
package com.brilelia.lib.foundation.event;

/**
 * The SDK's event bus: hands on to greenrobot EventBus 2.4's default bus, so subscribers declare
 * public void onEventMainThread(SomeEvent) methods.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * The bus is looked up on each call and not cached. greenrobot's getDefault returns the same
     * instance each time.
     */
    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public void register(Object subscriber) {
        bus().register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus().isRegistered(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }
}
