/*
 * Turns app, ad and topic calls into event JSON objects and hands them to an EventUploader. Public
 * log methods post work onto EventConfigHandler's handler. There the case list or topic config is
 * attached, and logEventInternal applies consent, daily-active, app-event and topic checks before
 * building the event and enqueuing it. The shared singleton's uploader field is set by init, which
 * also ties session start to the app-open path and session end to the app-close path. init must
 * therefore run before any posted work reaches logEventInternal.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;
import app.event.storage.EventDatabaseHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EventManager {

    /**
     * Created in init and null until then; logEventInternal and the close path without case JSON
     * both dereference it.
     */
    public EventUploader uploader;

    /**
     * Holder whose static initializer creates the single instance when the class is first loaded
     * through getInstance.
     */
    public static class SingletonHolder {
        public static final EventManager instance = new EventManager();

        public static EventManager getInstance() {
            return instance;
        }
    }

    public static EventManager getInstance() {
        return SingletonHolder.getInstance();
    }


    /**
     * Returns {"cases": [...]} for the current case list. Sample users, and users whose sample
     * flag is unset, get the list as it is, even when it is null. Other users get only ids without
     * the "rule-" substring, and null when none remain, which callers treat as "do not record".
     * Example: ["a1", "rule-7"] for a non-sample user gives {"cases": ["a1"]}; ["rule-7"] alone
     * gives null.
     */
    public final com.google.gson.JsonObject buildCaseJson(Context context) {
        com.google.gson.JsonObject eventJson = new com.google.gson.JsonObject();
        com.google.gson.JsonArray caseList = TopicManager.getInstance().getCaseList();
        Boolean sampleUser = AutoPilotPrefs.getSampleUser(context);
        com.google.gson.JsonArray notRuleCaseList = new com.google.gson.JsonArray();
        if (sampleUser == null || sampleUser) {
            eventJson.add("cases", caseList);
        } else {
            if (caseList != null) {
                Iterator<com.google.gson.JsonElement> it = caseList.iterator();
                while (it.hasNext()) {
                    com.google.gson.JsonElement caseId = it.next();
                    if (!caseId.getAsString().contains("rule-")) {
                        notRuleCaseList.add(caseId);
                    }
                }
            }
            if (notRuleCaseList.size() != 0) {
                eventJson.add("cases", notRuleCaseList);
            } else {
                return null;
            }
        }
        return eventJson;
    }

    public void logIap(Context context, double value) {
        logEventWithValue(context, "iap", value);
    }

    /**
     * Records an app event asynchronously on the event-config handler thread, with the case JSON
     * nested under the extra object's "data" member.
     */
    public void logEventWithValue(final Context context, final String eventName, final Double eventValue) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                com.google.gson.JsonObject dataJson = EventManager.this.buildCaseJson(context);
                if (dataJson == null) {
                    // Without case JSON the close event itself is not recorded, but the uploader
                    // is still asked to end the session so stored events can be sent.
                    if (TextUtils.equals(eventName, "main_app_close")) {
                        EventManager.this.uploader.endSession();
                    }
                } else {
                    com.google.gson.JsonObject extra = new com.google.gson.JsonObject();
                    extra.add("data", dataJson);

                    EventManager.this.logEventInternal(context, true, null, eventName, eventValue,
                            extra);
                }
                // Cleared only after logEventInternal has run, so the close event still carries
                // the id of the session being ended.
                if (TextUtils.equals(eventName, "main_app_close")) {
                    SessionManager.getInstance().clearSessionId();
                }
            }
        });
    }

    /**
     * Like logEventWithValue, but it puts the ad network name at the top level of the event and
     * drops the event outright when there is no case JSON, with no session handling.
     */
    public void logAdNetworkEvent(final Context context, final String eventName, final Double eventValue, final String adNetwork) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                com.google.gson.JsonObject dataJson = EventManager.this.buildCaseJson(context);
                if (dataJson == null) {
                    return;
                }
                com.google.gson.JsonObject extra = new com.google.gson.JsonObject();
                extra.add("data", dataJson);
                extra.addProperty("ad_network", adNetwork);
                EventManager.this.logEventInternal(context, true, null, eventName, eventValue,
                        extra);
            }
        });
    }


    /**
     * Records an event for one topic. A missing topic config drops it. For users explicitly marked
     * non-sample, a topic without case_id or with a blocked case is also dropped, while an unset
     * sample flag passes these checks. extraJson is passed through as given, and isEvent is false
     * so the topic branch of logEventInternal runs.
     */
    public void logTopicEvent(final Context context, final String topicID, final String eventName,
                              final Double eventValue, final com.google.gson.JsonObject extraJson) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                com.google.gson.JsonObject topicJson = TopicManager.getInstance().getTopicConfig(topicID);
                Boolean isSampleUser = AutoPilotPrefs.getSampleUser(context);
                if (topicJson == null) {
                    DebugLog.log(context, "topicJson is null");
                    return;
                }


                if (isSampleUser != null && !isSampleUser) {
                    if (!topicJson.has("case_id")) {
                        return;
                    }
                    String caseID = topicJson.get("case_id").getAsString();
                    if (AppUtils.isBlockedCase(caseID)) {
                        return;
                    }
                }
                AutoPilotLogger.log("Aptest","topicID :"+topicID+",eventName :"+eventName+",eventValue :"+eventValue);

                EventManager.this.logEventInternal(context, false, topicJson, eventName, eventValue, extraJson);
            }
        });
    }

    /**
     * Logs "active" at most once per day as tracked in prefs. The day flag is saved right away
     * while the event itself is only posted, so calls made after this one returns stop early even
     * before the posted event has run. isFramework changes only the log text.
     */
    public void logActive(Context context, boolean isFramework) {
        AutoPilotLogger.log("Autopilot-Active", isFramework ? "active by Framework" : "active by EventManager " );
        boolean loggedToday = AutoPilotPrefs.isActiveToday(context);
        if (loggedToday) {
            return;
        }
        logEventWithValue(context, "active", null);
        AutoPilotPrefs.saveLogActiveToday(context);
    }


    /**
     * Builds and enqueues one event. isEvent true means an app-level event checked against
     * RemoteConfig's app-event lists; false means a topic event described by topicJson. The public
     * log methods call it from their posted runnables.
     */
    public final void logEventInternal(Context context, boolean isEvent, com.google.gson.JsonObject topicJson,
                               String eventName, Double eventValue, com.google.gson.JsonObject extraJson) {

        Boolean gdprAccepted = AutoPilotPrefs.getGdprConsent(context);
        // Only an explicit refusal of consent drops the event and wipes every stored event;
        // unknown consent still records.
        if (gdprAccepted != null && gdprAccepted == false) {
            EventDatabaseHelper eventDatabaseHelper = new EventDatabaseHelper(context);
            eventDatabaseHelper.clearEvents();
            return;
        }

        // Trimmed so surrounding spaces do not defeat the "active" check, the RemoteConfig lookups
        // or the topic event match below.
        eventName = eventName.trim();

        AutoPilotLogger.log("Autopilot-Event", "eventName=" + eventName + " eventValue=" + eventValue + " topicJson=" + topicJson + " extraJson=" + extraJson);

        // every other event also logs the daily active event
        boolean isActive = TextUtils.equals(eventName, "active");
        // Events named "active" skip this, which keeps logActive from recursing through
        // logEventInternal.
        if (!isActive) {
            logActive(context, false);
        }

        // Events recorded before the user init is marked complete are flagged;
        // EventUploader.fixAndUpload later corrects their timestamp and case ids.
        boolean needToFix = !AutoPilotPrefs.isUserInitComplete(context);

        DebugLog.log("isNeedFixState:" + needToFix
                + " isAppEvent:" + isEvent
                + " eventName:" + eventName + " eventValue:" + eventValue);
        com.google.gson.JsonObject event = new com.google.gson.JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("name", eventName);
        // The event timestamp comes from the prefs server time, while data.local_timestamp keeps
        // the device clock together with the offset between the two.
        long localTimestamp = AutoPilotPrefs.getServerTime(context);
        event.addProperty("timestamp", localTimestamp);

        String sessionID = SessionManager.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionID)) {
            event.addProperty("session_id", sessionID);
        }

        if (eventValue != null) {
            event.addProperty("value", eventValue);
        }

        if (needToFix) {
            event.addProperty("needToFix", true);
        }

        // Stays true except when the debug-only topic event check below finds no match.
        boolean isMatch = true;

        com.google.gson.JsonObject dataJson = new com.google.gson.JsonObject();
        dataJson.addProperty("local_timestamp", System.currentTimeMillis());
        dataJson.addProperty("local_ServerTime_Offset", AutoPilotPrefs.getServerTimeOffset(context));

        if (isEvent) {
            // only the app's own events are recorded; other known events are dropped silently
            if (!RemoteConfig.getInstance().isAppEvent(eventName)) {
                if (!RemoteConfig.getInstance().isOtherAppEvent(eventName)) {
                    DebugLog.log(context, "app event:" + eventName + " not found");
                }
                return;
            }
        } else {
            if (topicJson == null) {
                DebugLog.log(context, "currentTopicJson is null");
                return;
            }
            if (topicJson.has("topic_id")) {
                dataJson.add("topic_id", topicJson.get("topic_id"));

                // Debug builds check that the topic's "events" array lists this name. Gson
                // compares whole objects, so only an entry that is exactly {"name": eventName},
                // with no other members, matches. An exception after isMatch is reset leaves it
                // false.
                if (AppUtils.isDebug(context)) {
                    try {
                        isMatch = false;
                        if (topicJson.has("events")) {
                            com.google.gson.JsonArray eventList = topicJson.getAsJsonArray("events");
                            com.google.gson.JsonObject nameJson = new com.google.gson.JsonObject();
                            nameJson.addProperty("name", eventName);
                            isMatch = eventList.contains(nameJson);
                        }
                    } catch (Exception e) {
                        DebugLog.log("err:" + e.getMessage());
                    }
                    DebugLog.logIf(context, isMatch, "LogTopicEvent Error:"
                            + "  TopicID:" + topicJson.get("topic_id") + "TopicEventName:" + eventName + " not found");
                }


                if (topicJson.has("topic_type")) {
                    String topicType = topicJson.get("topic_type") != null ? topicJson.get("topic_type").getAsString() : "";
                    dataJson.addProperty("topic_type", topicType);
                } else {
                    DebugLog.log(context, "topic_type not found");
                }
                if (topicJson.has("case_id")) {
                    dataJson.add("case_id", topicJson.get("case_id"));
                }
            } else {
                DebugLog.log(context, "topic_id not found");
            }
        }

        // When extraJson has a "data" object, dataJson's members are copied into it, replacing
        // same-named keys. Then every top-level member of extraJson is copied onto the event,
        // replacing any same-named member such as "name" or "id". When extraJson has no "data",
        // dataJson is not attached at all. The caller's extra object is changed in place.
        if (extraJson != null) {
            if (extraJson.has("data")) {
                //合并dataJson到extraJson
                com.google.gson.JsonObject jsonObject = extraJson.getAsJsonObject("data");
                for (Map.Entry<String, com.google.gson.JsonElement> e : dataJson.entrySet()) {
                    jsonObject.add(e.getKey(), e.getValue());
                }
            }
            if (extraJson.size() > 0) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : extraJson.entrySet()) {
                    event.add(e.getKey(), e.getValue());
                }
            }
        } else {
            event.add("data", dataJson);
        }
        // Storage and any upload decision happen later on the uploader's own thread.
        uploader.enqueueEvent(event);
    }

    /**
     * Creates the uploader and subscribes to session events: a session start runs onLaunch and a
     * session end runs handleAppClose.
     */
    public void init(final Context context) {
        uploader = new EventUploader(context);
        SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
            @Override
            public void onSessionStart() {
                onLaunch(context);
            }
        });
        SessionManager.getInstance().addSessionEndListener(new SessionManager.SessionEndListener() {
            @Override
            public void onSessionEnd() {
                handleAppClose(context);
            }
        });
    }

    public void logAdNetworkMatched(Context context) {
        logEventWithValue(context, "ad_network_matched", null);
    }

    public void logAdNetworkRequest(Context context) {
        logEventWithValue(context, "ad_network_request", null);
    }

    public void logAdShow(Context context) {
        logEventWithValue(context, "ad_show", null);
    }

    public void logAdAppRequest(Context context) {
        logEventWithValue(context, "ad_app_request", null);
    }


    /**
     * Foreground and background both only ensure today's active event; neither logs an event of
     * its own.
     */
    public void logForeground(Context context) {
        logActive(context, false);
    }

    public void logBackground(Context context) {
        logActive(context, false);
    }

    /**
     * Sends the current session duration as the close event's value, and a duration of exactly 0
     * as no value. The GDPR lines are debug-only logging when consent has been recorded.
     */
    public void logAppClose(Context context) {
        double duration = SessionManager.getInstance().getCurrentSessionDuration();
        logEventWithValue(context, "main_app_close", duration == 0 ? null : duration);
        if (AppUtils.isDebug(context) && AutoPilotPrefs.getGdprConsent(context) != null) {
            AutoPilotLogger.log("Autopilot-GDPR", "result - " + AutoPilotPrefs.getGdprConsent(context));
            AutoPilotLogger.log("Autopilot-GDPR", "country - " + CountryDetector.getInstance().getCountry());
        }
    }

    public void logAppOpen(Context context) {

        logEventWithValue(context, "main_app_open", null);
        if (AppUtils.isDebug(context) && AutoPilotPrefs.getGdprConsent(context) != null) {
            AutoPilotLogger.log("Autopilot-GDPR", "result - " + AutoPilotPrefs.getGdprConsent(context));
            AutoPilotLogger.log("Autopilot-GDPR", "country - " + CountryDetector.getInstance().getCountry());
        }

        // When prefs report no request yet today, the topic manager drops its one-day cases.
        if (!AutoPilotPrefs.isRequestToday(context)) {
            TopicManager.getInstance().clearOneDayCases();
        }
    }

    public final void handleAppClose(Context context) {
        logAppClose(context);
    }

    /**
     * Runs on each session start and ends by logging the app-open event. The debug toast is posted
     * to the main looper because a Toast needs a looper thread and the listener's calling thread
     * is not fixed here.
     */
    public final void onLaunch(final Context context) {
        if (AppUtils.isDebug(context)) {
            // debug builds show the first two characters of the device id
            String deviceID = AutoPilotPrefs.getOrCreateInstallationUuid(context);
            Handler toastHandler = new Handler(context.getMainLooper());
            toastHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "device_id" + "前两位为: " + deviceID.substring(0, 2) +
                            "...", Toast.LENGTH_SHORT).show();
                }
            });
        }

        logAppOpen(context);
    }

}
