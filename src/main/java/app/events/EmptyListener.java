/*
 * Event listener whose onEvent ignores every name and event it receives.
 */
package app.events;

import app.util.Event;

public class EmptyListener implements EventListener {
    @Override
    public void onEvent(String name, Event event) {
    }
}
