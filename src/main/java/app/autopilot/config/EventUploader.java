/*
 * Buffers events in a local database and uploads them in batches. Every event passes through a
 * handler on a dedicated upload thread. Message 1 stores an event and may request an upload.
 * Message 2 uploads stored events that need no fixing and then also runs the fix pass, and message
 * 3 runs only the fix pass, which rewrites timestamps and case ids of events flagged before user
 * init completed. pendingEvents holds records in flight, is handed to the storage queries, and is
 * emptied of each batch once its outcome is known. Requests run on a TaskQueue sized to the
 * processor count.
 */
package app.autopilot.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.http.HttpConstants;
import app.autopilot.download.ConfigFetchTask;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;
import app.util.ErrorInfo;
import app.autopilot.task.TaskQueue;
import app.event.storage.EventDatabaseHelper;
import app.event.storage.EventRecord;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {

    public Context appContext;
    public EventDatabaseHelper storage;
    public TaskQueue executor;
    /**
     * Records are added in uploadEvents and removed after their batch's network result, or at once
     * when a batch is not sent.
     */
    public List<EventRecord> pendingEvents = new CopyOnWriteArrayList<EventRecord>();

    /**
     * Bound to the upload thread's looper, so storage inserts and upload passes run one after
     * another on that single thread.
     */
    public Handler handler;

    public EventUploader(Context context) {
        appContext = context.getApplicationContext();
        storage = new EventDatabaseHelper(appContext);
        executor = new TaskQueue(Runtime.getRuntime().availableProcessors());
        HandlerThread uploadThread = new HandlerThread("uploadThread");
        uploadThread.start();
        handler = new Handler(uploadThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        com.google.gson.JsonObject eventJson = (com.google.gson.JsonObject) msg.obj;
                        String eventName = JsonUtils.getStringValue(eventJson, "name");//事件名字

                        String eventType = null;
                        if (eventJson.has("data") && eventJson.get("data").getAsJsonObject().has("topic_type")) {
                            eventType = eventJson.get("data").getAsJsonObject().get("topic_type").getAsString();
                        }

                        // Reasons are checked in order and each later hit replaces the earlier
                        // one: a one_time topic, then a session-ending close, then 20 or more
                        // stored events. Example: a one_time event that brings the store to 20 is
                        // uploaded with reason storage_20. Any exception here silently drops the
                        // rest of this step.
                        try {
                            String uploadReason = "";
                            if (!TextUtils.isEmpty(eventType) && eventType.equals("one_time")) {
                                uploadReason = "one_time";
                            }

                            // Checked before the insert, so canEndSession sees the event stored
                            // before this close.
                            if (eventName.equals("main_app_close")) {
                                if (canEndSession()) {
                                    uploadReason = "session_end";
                                }
                            }

                            storage.insertEvent(eventJson);

                            if (storage.getEventCount() >= 20) {
                                uploadReason = "storage_20";
                            }

                            // With no reason the event just waits in storage for a later upload
                            // pass.
                            if (!TextUtils.isEmpty(uploadReason)) {
                                requestUpload(uploadReason);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Uploads stored events not marked for fixing, then falls through to case 3 so
                    // the fix pass runs with the same reason.
                    case 2: {
                        String reason = (String) msg.obj;
                        uploadEvents(storage.getUnfixedEvents(pendingEvents), reason);
                    }
                    // falls through
                    case 3:
                        String reason = (String) msg.obj;
                        fixAndUpload(reason);
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
        // Only users whose init is not yet marked complete wait for the init-complete
        // broadcast. It triggers one fix-and-upload pass.
        if (!AutoPilotPrefs.isUserInitComplete(appContext)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals("net.vallara.autopilot.USER_INIT_COMPLETE", intent.getAction())) {
                        handler.sendMessage(handler.obtainMessage(3, "initial_completed"));
                        context.unregisterReceiver(this);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.vallara.autopilot.USER_INIT_COMPLETE");

            // Registered with the app's broadcast permission, so only senders holding that
            // permission can deliver the action.
            appContext.registerReceiver(receiver, intentFilter, AppUtils.getBroadcastPermission(appContext), null);
        }
    }

    /**
     * Does nothing until the user init is marked complete. Flagged events are corrected,
     * filtered, then uploaded.
     */
    public final void fixAndUpload(String reason) {
        if (AutoPilotPrefs.isUserInitComplete(appContext)) {
            List<EventRecord> fixedEvents = storage.getNeedToFixEvents(pendingEvents);
            if (fixedEvents.size() == 0) {
                return;
            }
            DebugLog.log("start fixNeedFixEventsAndUpload");
            for (EventRecord event : fixedEvents) {
                // Subtracts the current server-time offset from the stored timestamp; for example
                // 1700 with an offset of 200 becomes 1500.
                long newTimestamp = event.timestamp - AutoPilotPrefs.getServerTimeOffset(appContext);
                event.json.addProperty("timestamp", newTimestamp);
                remapCaseIds(event.json);
            }
            List<EventRecord> validEvents = new ArrayList<>();
            List<EventRecord> invalidEvents = new ArrayList<>();
            splitByCases(fixedEvents, validEvents, invalidEvents);
            DebugLog.info("fix finished dispatchUpload");
            // Invalid events are deleted outright; valid ones are marked fixed before their upload
            // starts.
            storage.deleteEvents(invalidEvents);
            storage.markEventsFixed(validEvents);
            uploadEvents(validEvents, reason);
        }
    }

    /**
     * Replaces case ids with RemoteConfig's mapped ids in place. A "cases" array takes precedence
     * over a single "case_id", and ids whose mapping is empty or null stay as they are.
     */
    public final void remapCaseIds(com.google.gson.JsonObject eventJson) {
        com.google.gson.JsonObject dataJson = eventJson.getAsJsonObject("data");
        if (dataJson == null) {
            return;
        }
        if (dataJson.has("cases")) {
            com.google.gson.JsonArray cases = dataJson.getAsJsonArray("cases");
            for (int i = 0; i < cases.size(); i++) {
                String caseID = cases.get(i).getAsString();
                String remapId = RemoteConfig.getInstance().getMappedCaseId(caseID);
                if (!TextUtils.isEmpty(remapId)) {
                    cases.set(i, new JsonPrimitive(remapId));
                }
            }
        } else if (dataJson.has("case_id")) {
            String caseID = dataJson.get("case_id").getAsString();
            String remapId = RemoteConfig.getInstance().getMappedCaseId(caseID);
            if (!TextUtils.isEmpty(remapId)) {
                dataJson.addProperty("case_id", remapId);
            }
        }
    }

    /**
     * Marks the records as in flight, builds the audience info once and sends the records in
     * batches of 20; for example 45 records go out as 20, 20 and 5. If the audience info cannot be
     * built, nothing is sent and the records leave the in-flight list while staying in storage.
     */
    public final void uploadEvents(List<EventRecord> events, String reason) {
        if (events.size() == 0) {
            return;
        }
        pendingEvents.addAll(events);

        com.google.gson.JsonObject audienceJson = null;
        try {
            audienceJson = JsonUtils.buildAudienceInfo(appContext);
        } catch (Exception e) {
            DebugLog.log("EventMgr.err:" + e.getMessage());
            pendingEvents.removeAll(events);
            return;
        }

        List<EventRecord> buffer = new ArrayList<>();
        Iterator<EventRecord> it = events.iterator();
        while (it.hasNext()) {
            EventRecord event = it.next();
            buffer.add(event);
            if (buffer.size() >= 20) {
                uploadToServer(audienceJson, buffer, reason);
                buffer = new ArrayList<>();
            }
        }
        if (buffer.size() > 0) {
            uploadToServer(audienceJson, buffer, reason);
        }
    }

    /**
     * Sends one batch unless consent is not explicitly granted or the submit URL is empty; then
     * the records only leave the in-flight list and stay stored. The shared audienceJson gets this
     * batch's req_meta and events and is copied into an org.json object right away, so the next
     * batch can overwrite those members.
     */
    public final void uploadToServer(com.google.gson.JsonObject audienceJson, final List<EventRecord> events, String reason) {
        String url = RemoteConfig.getInstance().getSubmitUrl(appContext);
        Boolean gdprAccepted = AutoPilotPrefs.getGdprConsent(appContext);
        if (gdprAccepted == null || !gdprAccepted) {
            pendingEvents.removeAll(events);
            return;
        }
        DebugLog.info("Upload event url:" + url);
        if (TextUtils.isEmpty(url)) {
            DebugLog.log("getRemoteUploadUrl is Empty:" + url);
            pendingEvents.removeAll(events);
            return;
        }
        com.google.gson.JsonArray dataJsonList = new com.google.gson.JsonArray();
        for (EventRecord event : events) {
            try {
                com.google.gson.JsonObject dataJson = event.json;
                // count_id carries the storage record id into the uploaded JSON and is written
                // into the record's own JSON object.
                dataJson.addProperty("count_id", event.eventId);
                dataJsonList.add(dataJson);
            } catch (Throwable e) {

            }
        }

        com.google.gson.JsonObject reqMeta = new com.google.gson.JsonObject();
        reqMeta.addProperty("request_reason", reason);
        reqMeta.addProperty("request_event_count", events.size());

        audienceJson.add("req_meta", reqMeta);

        audienceJson.add("events", dataJsonList);


        JSONObject object = null;
        try {
            object = new JSONObject(audienceJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (DebugLog.enabled) {
            DebugLog.log("EventMgr.upload Json:" + JsonUtils.prettyPrintIfDebug(audienceJson.toString()));
        }

        AutoPilotLogger.log("Autopilot-Submit", "request - " + JsonUtils.prettyPrintIfDebug(object.toString()));


        ConfigFetchTask request = new ConfigFetchTask(appContext, url, HttpConstants.HttpMethod.POST, object);
        request.setCallback(new ConfigFetchTask.ResponseCallback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject bodyJson) {

                DebugLog.info("EventMgr.uploadEvents onConnectionSuccess!");
                if (DebugLog.enabled) {
                    DebugLog.log("uploadEvents bodyJson:" + JsonUtils.encodeObject(bodyJson));
                }
                String responseCode = null;
                if (bodyJson.has("meta")) {
                    if (bodyJson.getAsJsonObject("meta").has("code")) {
                        responseCode = bodyJson.getAsJsonObject("meta").get("code").getAsString();
                    }
                }

                // Stored records are deleted only when the body's meta.code is the string "200";
                // otherwise they stay stored and can be sent again.
                if (!TextUtils.isEmpty(responseCode) && TextUtils.equals("200", responseCode)) {
                    storage.deleteEvents(events);
                }

                pendingEvents.removeAll(events);


                if (AutoPilotLogger.isEnabled()) {
                    for (EventRecord event : events) {
                        AutoPilotLogger.log("Autopilot-Submit", "success - " + event.json.toString());
                    }
                }

            }

            @Override
            public void onFailure(ErrorInfo error) {
                // A failure reported with a status from 201 to 299, such as 204, still deletes the
                // batch; a status of exactly 200 does not.
                if (error.getStatusCode() > 200 && error.getStatusCode() < 300) {
                    storage.deleteEvents(events);
                }

                pendingEvents.removeAll(events);
                DebugLog.log("EventMgr.onConnectionFailed:" + error);

                AutoPilotLogger.log("Autopilot-Submit", "failed - " + error);

            }
        });
        executor.submit(request);
    }

    /**
     * Only users explicitly marked non-sample are filtered. For them each event's "cases" array is
     * pruned in place of empty and blocked ids, and the event is valid if any remain, so ["a", "",
     * a blocked id] keeps ["a"]. Without an array, a single non-empty, unblocked case_id is
     * needed, and an event with no data is invalid. All other users keep every event.
     */
    public final void splitByCases(List<EventRecord> fixedEvents, List<EventRecord> validEvents, List<EventRecord> invalidEvents) {
        Boolean isSampleUser = AutoPilotPrefs.getSampleUser(appContext);
        boolean isRuleUser = (isSampleUser != null && !isSampleUser);
        if (isRuleUser) {
            //非抽样用户，丢弃未知case和已屏蔽case的事件
            for (EventRecord event : fixedEvents) {
                boolean caseValid = false;
                com.google.gson.JsonObject dataJson = event.json.getAsJsonObject("data");
                if (dataJson != null) {
                    if (dataJson.has("cases")) {
                        com.google.gson.JsonArray cases = dataJson.getAsJsonArray("cases");
                        Iterator<com.google.gson.JsonElement> it = cases.iterator();
                        while (it.hasNext()) {
                            String caseID = it.next().getAsString();
                            if (TextUtils.isEmpty(caseID) || AppUtils.isBlockedCase(caseID)) {
                                it.remove();
                            }
                        }
                        caseValid = cases.size() > 0;
                    } else {
                        if (dataJson.has("case_id")) {
                            String caseID = dataJson.get("case_id").getAsString();
                            caseValid = !TextUtils.isEmpty(caseID) && !AppUtils.isBlockedCase(caseID);
                        }
                    }
                }
                if (caseValid) {
                    validEvents.add(event);
                } else {
                    invalidEvents.add(event);
                }
            }
        } else {
            //抽样用户，直接上传
            validEvents.addAll(fixedEvents);
        }
    }

    /**
     * True once the session has lasted at least the configured duration. Otherwise it is true
     * unless the latest stored unfixed event is main_app_open, so a short session that only opened
     * the app does not force an upload. With no stored event the name is "" and the result is
     * true.
     */
    public final boolean canEndSession() {
        double duration = SessionManager.getInstance().getCurrentSessionDuration();

        if ((duration >= AutoPilotPrefs.getSessionDuration(appContext))) {
            return true;
        }

        EventRecord latestEvent = storage.getLatestUnfixedEvent();
        String eventName = latestEvent != null ?
                JsonUtils.getStringValue(latestEvent.json, "name") : "";
        return !TextUtils.equals(eventName, "main_app_open");
    }

    public void endSession() {
        if (canEndSession()) {
            requestUpload("session_end");
        }
    }

    /**
     * Queues the event for storage on the upload thread, so the calling thread does no database
     * work.
     */
    public void enqueueEvent(com.google.gson.JsonObject eventJson) {
        handler.sendMessage(handler.obtainMessage(1, eventJson));
    }

    /**
     * Debounces uploads: any waiting request is dropped and a new one is scheduled 200 ms later,
     * so a burst of requests becomes one pass that uses the latest reason.
     */
    public final void requestUpload(String reason) {
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2, reason), 200);
    }


}
