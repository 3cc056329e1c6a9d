package app.events;

import app.util2.Event;

public interface EventListener {
    void onEvent(String name, Event event);
}
