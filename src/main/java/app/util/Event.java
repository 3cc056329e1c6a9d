/*
 * Holds named values in a map, where a later put replaces an earlier one, and typed getters
 * convert on read.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Base type for the events passed to listeners: named values.
 */
public class Event {

    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public double getDouble(String key) {
        Object value = values.get(key);
        // A missing key and a non-number value both read as 0, so 0 cannot be told apart from
        // absence.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
