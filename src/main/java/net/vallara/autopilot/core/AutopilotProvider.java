/*
 * Content provider that starts the autopilot subsystems in onCreate and then serves them through
 * call(). call() dispatches on the method string and answers in a fresh Bundle, keyed by that same
 * string; unknown methods get an empty one. AppContextHolder gets the application before any
 * singleton is initialized, and the install day and config version are recorded only after all of
 * them. A receiver registered at start turns each topics-ready broadcast into resource preloads,
 * and only senders that hold the app's broadcast permission can reach it.
 */
package net.vallara.autopilot.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import app.autopilot.config.AppContextHolder;
import app.autopilot.config.AutoPilotPrefs;
import app.autopilot.config.CountryDetector;
import app.autopilot.config.EventManager;
import app.autopilot.config.RemoteConfig;
import app.autopilot.config.RtotAlertManager;
import app.autopilot.config.SessionManager;
import app.autopilot.config.TopicManager;
import app.autopilot.targeting.AppInfo;
import app.autopilot.targeting.AppUtils;
import app.resource.download.ResourceManager;
import app.util.CallProvider;

/**
 * The autopilot engine's provider: it starts the engine when the app's process starts and
 * answers the engine calls of AutopilotHelper and TopicLogger. getUri gives the Uri of those calls,
 * getActivityUri that of the activity lifecycle calls.
 */
public class AutopilotProvider extends CallProvider {

    /** The engine's config, in assets/. */
    public static final String CONFIG_ASSET = "autopilot_config.json";

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot");
    }

    public static Uri getActivityUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot/activity");
    }

    @Override
    public boolean onCreate() {
        // The cast on the next line relies on the application context of an app process being its
        // Application.
        Context context = getContext().getApplicationContext();
        AppContextHolder.setApplication((Application) context);
        SessionManager.getInstance().init(context);
        RemoteConfig.getInstance().initialize(context, CONFIG_ASSET);
        ResourceManager.getInstance().init(context);
        CountryDetector.getInstance().init(context);
        EventManager.getInstance().init(context);
        TopicManager.getInstance().init(context);
        AutoPilotPrefs.recordInstallDay(context);
        // Stores the current version code as the config version every time the provider starts.
        AutoPilotPrefs.saveAutoPilotConfigVersion(context, AppInfo.getVersionCode(context));
        // Topics fetched with resources not yet cached are preloaded; each reports its end with
        // CONFIG_FETCH_FINISHED.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Senders must include EXTRA_UPDATE_TOPICS: the array is iterated directly, so a
                // missing extra throws inside onReceive.
                for (String topicId : intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS")) {
                    RemoteConfig.getInstance().preloadTopic(topicId);
                }
            }
        }, new IntentFilter("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE"), AppUtils.getBroadcastPermission(context), null);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext().getApplicationContext();
        // Always returned, even for methods that only trigger work, so callers never get null.
        Bundle result = new Bundle();
        switch (method) {
            // Activity start and stop are forwarded with no arguments; extras may be null for
            // these calls and for the framework and rtot calls, since none of them read it.
            case "CALL_ON_ACTIVITY_START":
                SessionManager.getInstance().onActivityStart();
                break;
            case "CALL_ON_ACTIVITY_STOP":
                SessionManager.getInstance().onActivityStop();
                break;
            case "CALL_GET_VARIATION_TO_TEST_NOW":
                // The three variation lookups read the topic id and variation name from extras, so
                // extras must be non-null there; the answer is stored under the method name
                // itself, for example result.getString("CALL_GET_VARIATION_TO_TEST_NOW").
                result.putString(method, TopicManager.getInstance().getVariationValue(
                        extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME")));
                break;
            case "CALL_GET_VARIATION_RESOURCE_TO_TEST_NOW":
                result.putParcelable(method, TopicManager.getInstance().getVariationResource(
                        extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME")));
                break;
            case "CALL_GET_VARIATION_MEMBERS_TO_TEST_NOW":
                result.putParcelable(method, TopicManager.getInstance().getVariationMembers(
                        extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME")));
                break;
            case "CALL_LOG_TOPIC_EVENT":
                // The event value is optional. When the key is absent, null is passed, so extras
                // holding only a topic id and an event name log with a null value; when the key is
                // present, it is read as a double.
                EventManager.getInstance().logTopicEvent(context, extras.getString("EXTRA_KEY_TOPIC_ID"),
                        extras.getString("EXTRA_KEY_EVENT_NAME"),
                        extras.containsKey("EXTRA_KEY_EVENT_VALUE") ? extras.getDouble("EXTRA_KEY_EVENT_VALUE") : null, null);
                break;
            case "CALL_REQUEST_ACTIVE_FRAMEWORK":
                // The preference mark is written before the active event is logged.
                AutoPilotPrefs.markFrameworkGet(context);
                EventManager.getInstance().logActive(context, true);
                break;
            case "CALL_RTOT_INIT":
                RtotAlertManager.getInstance().init(context);
                break;
            default:
                break;
        }
        return result;
    }
}
