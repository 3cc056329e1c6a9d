package app.util;

import com.crazystone.red.coin.cn.R;

import app.util2.AppContext;
import app.util2.IoUtils;
import app.util2.JsonUtils;
import app.util2.MapUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Reads the app config packaged as res/raw/app.json: nested maps, read by key path.
 */
public class ConfigReader {

    private static Map<String, ?> config;

    private static synchronized Map<String, ?> getConfig() {
        if (config == null) {
            config = JsonUtils.toMap(new String(IoUtils.readRawResource(AppContext.getContext(), R.raw.app, false), StandardCharsets.UTF_8));
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    public static List<Map> readList(String... path) {
        Object value = MapUtils.getNestedValue(getConfig(), path);
        return value instanceof List ? (List<Map>) value : null;
    }

    public static String getString(String... path) {
        Object value = MapUtils.getNestedValue(getConfig(), path);
        return value == null ? "" : String.valueOf(value);
    }
}
