/*
 * Sends analytics events through the Umeng SDK, always against the context that AppContext holds,
 * which HsApplication sets in onCreate.
 */
package lib.app.framework.analytics;

import com.umeng.analytics.MobclickAgent;

import app.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the framework's analytics events through the Umeng analytics SDK.
 */
public class EventReporter {

    public static void logEvent(String name, Map<String, String> params) {
        MobclickAgent.onEvent(AppContext.getContext(), name, params);
    }

    public static void logLibraryEvent(String name, Map<String, Object> params) {
        // Object-valued params go through onEventObject, because onEvent takes only string values.
        MobclickAgent.onEventObject(AppContext.getContext(), name, params);
    }

    public static void logSingleParamEvent(String name, String key, String value) {
        // Wraps one key/value pair in a fresh map and sends it as a string-valued event.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        logEvent(name, params);
    }
}
