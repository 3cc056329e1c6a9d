/*
 * Sends autopilot topic events and a request for the active framework to the AutopilotProvider
 * URI, all as asynchronous content-provider calls. Each call uses the static context, so
 * setContext must run first, which AutopilotHelper.initialize does.
 */
package app.autopilot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.ContentCaller;
import app.autopilot.targeting.DebugLog;

import net.vallara.autopilot.core.AutopilotProvider;

public class TopicLogger {
    /**
     * Null until setContext runs; every request here passes it to ContentCaller and to
     * AutopilotProvider.getUri.
     */
    public static Context context;


    public static void requestActiveFramework() {
        ContentCaller.callAsync(context,
                AutopilotProvider.getUri(context),
                "CALL_REQUEST_ACTIVE_FRAMEWORK",
                null,
                null);
    }

    public static void setContext(Context context) {
        TopicLogger.context = context;
    }

    public static void logTopicEvent(String topicID, String eventName) {
        logTopicEventWithValue(topicID, eventName, null);
    }

    /**
     * A null or empty topicID is logged as an error and nothing is sent. eventName is passed on
     * unchecked. A null value leaves EXTRA_KEY_EVENT_VALUE out of the extras, which is how
     * logTopicEvent sends events that have no value.
     */
    public static void logTopicEventWithValue(String topicID, String eventName, Double value) {
        final Bundle extras = new Bundle();
        if (TextUtils.isEmpty(topicID)) {
            DebugLog.logError(context, "topicID must not be null. (topicID: " + topicID + ")");
            return;
        }
        extras.putString("EXTRA_KEY_TOPIC_ID", topicID);
        extras.putString("EXTRA_KEY_EVENT_NAME", eventName);
        if (value != null) {
            extras.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }
        ContentCaller.callAsync(context,
                AutopilotProvider.getUri(context),
                "CALL_LOG_TOPIC_EVENT",
                null,
                extras);
    }
}
