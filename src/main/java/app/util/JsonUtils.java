/*
 * Converts JSON object text into plain Java maps and lists, recursing through nested objects and
 * arrays so callers never see org.json types. JSON null becomes Java null; other scalars stay as
 * org.json returned them.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * JSON text to nested maps and lists; null when the text is not a JSON object.
     */
    public static Map<String, Object> toMap(String json) {
        // A parse error, or text whose top level is not an object, gives null instead of throwing.
        try {
            return toMap(new JSONObject(new JSONTokener(json)));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap, so the key order of the text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements are converted recursively, so an array of objects becomes a list of
                // maps.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is turned into Java null, so lookups treat it like a missing key.
        return value == JSONObject.NULL ? null : value;
    }
}
