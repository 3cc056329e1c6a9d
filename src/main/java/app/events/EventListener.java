/*
 * Callback contract: onEvent gets the name an event was dispatched under and its payload, which
 * may be null.
 */
package app.events;

import app.util.Event;

public interface EventListener {
    void onEvent(String name, Event event);
}
