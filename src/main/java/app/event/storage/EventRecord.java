/*
 * Holds one stored event row: its id, its insert time in milliseconds, and its JSON text, parsed
 * into an object when the record is built, which throws if the text is not a JSON object. Equality
 * and hash use only the id.
 */
package app.event.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An Event Record
 */

public class EventRecord {
    public EventRecord(long eventId, String json, long timestamp) {
        this.eventId = eventId;
        this.timestamp = timestamp;

        this.json = new JsonParser().parse(json).getAsJsonObject();
    }

    public final long eventId;
    public final long timestamp;
    public final JsonObject json;

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || (obj instanceof EventRecord && this.eventId == ((EventRecord)obj).eventId);
    }

    @Override
    public int hashCode() {
        return (int) (eventId ^ (eventId >>> 32));
    }
}
