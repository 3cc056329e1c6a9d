/*
 * Looks up a nested value and keeps it only if it is an instance of the default's runtime class.
 */
package app.info;

import app.util.MapUtils;

import java.util.Map;

/**
 * Reads a value from a config map by key path.
 */
public class ConfigValues {

    /**
     * The value at the path, or defaultValue when it is missing or not of defaultValue's type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map map, T defaultValue, String[] path) {
        Object value = MapUtils.getNestedValue(map, path);
        // defaultValue must not be null. With a default of Integer 0, a stored Long 5 fails the
        // check and 0 is returned.
        if (value != null && defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }
}
