/*
 * Reads values from nested String-keyed maps along a path of keys. Returns null rather than
 * throwing when a step is missing or is not a map.
 */
package app.util;

import java.util.Map;

public class MapUtils {
    public static Object getNestedValue(Map<String, ?> config, String... keys) {
        Object value = config;
        if (config == null || config.isEmpty()) {
            return null;
        }

        int i = 0;
        for (String key : keys) {
            value = ((Map<String, ?>) value).get(key);
            i++;
            // The last key's value is returned whatever its type. Example: {a={b=1}} with keys a,b
            // gives 1, and with a,b,c gives null. With no keys, the input map itself is returned.
            if (i == keys.length) {
                break;
            }
            if (value == null || !(value instanceof Map)) {
                value = null;
                break;
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getNestedMap(Map<String, ?> config, String... keys) {
        Object value = getNestedValue(config, keys);
        if (value != null && value instanceof Map) {
            return (Map<String, ?>) value;
        } else {
            return null;
        }
    }
}
