package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Umeng analytics SDK (not to be had here): keeps the page collection mode and
 * the custom events it is given (name and params).
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Both event calls ignore the context.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(eventId + " " + params);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        events.add(eventId + " " + params);
    }
}
