/*
 * Keeps the latest ads config map in a volatile static so every thread reads the newest one. It
 * also keeps a listener list, which onConfigChanged notifies synchronously on the caller's thread
 * after the swap, so listeners already see the new values. The getters look up a nested path
 * through MapUtils and accept the value only when its type fits.
 */
package ads.config;

import app.util.MapUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the ads config map (the one the ads config manager keeps and hands over on each change);
 * each getter gives its fallback while there is none or the value is missing.
 */
public class SdkConfigReader {

    private static volatile Map<String, ?> config;

    /**
     * Copy-on-write, so a listener can be added while others are being notified.
     */
    private static final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    /** Takes the ads config map after it has changed and tells the listeners. */
    public static void onConfigChanged(Map<String, ?> configMap) {
        config = configMap;
        for (ConfigChangeListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    public static boolean getBoolean(boolean fallback, String... path) {
        Object value = MapUtils.getNestedValue(config, path);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public static float getFloat(float fallback, String... path) {
        Object value = MapUtils.getNestedValue(config, path);
        // Any Number is accepted: an Integer 3 reads as 3.0f, while the string "3" gives the
        // fallback.
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    /** The ad SDK is not in the app, so it has no version. */
    public static String getSdkVersion() {
        return "";
    }

    /** No ad adapter is in the app, so none has a version. */
    public static String getAdapterVersion(String vendor) {
        return "";
    }
}
