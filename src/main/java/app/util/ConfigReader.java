/*
 * Parses the packaged config into nested maps on first use and answers typed lookups by key path.
 * Each lookup falls back to a default when the value is missing or of another type. All readers go
 * through the synchronized getConfig, so the first read on any thread does the parse, and later
 * reads share the cached map until refresh clears it. Also hands out a per-install percentage kept
 * in the default prefs.
 */
package app.util;

import com.crazystone.red.coin.cn.R;

import app.common.PrefsStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Reads the app config packaged as res/raw/app.json: nested maps, read by key path.
 */
public class ConfigReader {

    /**
     * Null until the first read and after refresh; if parsing yields null, every later read parses
     * again.
     */
    private static Map<String, ?> config;

    private static synchronized Map<String, ?> getConfig() {
        if (config == null) {
            config = JsonUtils.toMap(new String(IoUtils.readRawResource(AppContext.getContext(), R.raw.app, false), StandardCharsets.UTF_8));
        }
        return config;
    }

    /** Drops the config read so far; the next read takes it afresh. */
    public static synchronized void refresh() {
        config = null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map> readList(String... path) {
        Object value = MapUtils.getNestedValue(getConfig(), path);
        // Only a list value is returned, and a missing path or another type gives null; the
        // elements are not checked to be maps.
        return value instanceof List ? (List<Map>) value : null;
    }

    public static String getString(String... path) {
        Object value = MapUtils.getNestedValue(getConfig(), path);
        // A missing or JSON null value gives an empty string; numbers and booleans come back in
        // their String.valueOf form.
        return value == null ? "" : String.valueOf(value);
    }

    public static int getInt(int fallback, String... path) {
        Object value = MapUtils.getNestedValue(getConfig(), path);
        // Fractions are cut by intValue, so 2.9 gives 2; a string such as "5" is not a Number and
        // gives the fallback.
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** The strings listed at the path; empty when there are none. */
    public static List<String> getList(String... path) {
        List<String> list = new ArrayList<>();
        Object value = MapUtils.getNestedValue(getConfig(), path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public static boolean isEnabled(String... path) {
        // Only a real boolean true counts; the string "true" or a missing value gives false.
        return Boolean.TRUE.equals(MapUtils.getNestedValue(getConfig(), path));
    }

    /** This install's place among the users, 0..99, drawn once and kept. */
    public static int getUserPercentage() {
        PrefsStore prefs = PrefsStore.getDefault();
        // -1 marks that nothing is stored yet, since a stored value is always in 0..99.
        int percentage = prefs.getInt("user_percentage", -1);
        if (percentage < 0) {
            // nextInt(100) draws 0 to 99 inclusive; storing it makes later calls return the same
            // number.
            percentage = new Random().nextInt(100);
            prefs.putInt("user_percentage", percentage);
        }
        return percentage;
    }
}
