package app.event.storage;

import c.f.a.o;
import c.f.a.q;

/**
 * An Event Record
 */

public class EventRecord {
    public EventRecord(long eventId, String json, long timestamp) {
        this.eventId = eventId;
        this.timestamp = timestamp;

        this.json = new q().a(json).f();
    }

    public final long eventId;
    public final long timestamp;
    public final o json;

    @Override
    public boolean equals(Object obj) {
        // Records count as equal when their eventId matches; the JSON and timestamp are ignored.
        return super.equals(obj) || (obj instanceof EventRecord && this.eventId == ((EventRecord)obj).eventId);
    }
}
