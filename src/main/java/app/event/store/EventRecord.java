/*
 * Holds one stored event's row id and JSON text; equality and hash depend only on the id, so
 * records from separate queries match when they refer to the same row.
 */
package app.event.store;

public class EventRecord {
    public long eventId = 0;
    public String json = "";

    public EventRecord(long eventId, String json, long timeStamp) {
        this.json = json;
        this.eventId = eventId;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;

        if (obj instanceof EventRecord) {
            return eventId == ((EventRecord) obj).eventId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return (int) (eventId ^ (eventId >>> 32));
    }
}
