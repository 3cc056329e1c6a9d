/*
 * Static front for one process-wide ListenerRegistry. register ties a listener to a name, and
 * unregister takes only the listener. Of the two post forms, only the one carrying an Event goes
 * through dispatchOnMainThread.
 */
package app.events;

import app.util.Event;

/**
 * The app's event bus: listeners register for an event name; a post reaches them on the main
 * thread.
 */
public class EventBus {

    private static final ListenerRegistry REGISTRY = new ListenerRegistry();

    public static void register(String name, EventListener listener) {
        REGISTRY.addListener(name, listener);
    }

    public static void unregister(EventListener listener) {
        REGISTRY.removeListener(listener);
    }

    public static void post(String name) {
        REGISTRY.dispatchEmptyEvent(name);
    }

    public static void post(String name, Event event) {
        REGISTRY.dispatchOnMainThread(name, event);
    }
}
