/*
 * Fetches the remote config, one download at a time. start sets the downloading flag, keeps the
 * listener and a Handler on the calling thread, and posts message 1 to a dedicated worker thread.
 * On the worker, fetchConfig builds a request body from the known topics, sends it as a POST
 * through ConfigFetchTask, and hands the outcome to notifyResult or notifyError. Both of those
 * post back to the caller's thread and deliver only while the flag is still set, then clear it, so
 * each start yields at most one callback and none after cancel.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import net.vallara.autopilot.utils.WarningAlertActivity;

import org.json.JSONObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.http.HttpConstants;
import app.autopilot.download.ConfigFetchTask;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;
import app.util.ErrorInfo;

public class ConfigDownloader {
    /**
     * onResult can receive null when no topic needed requesting, because fetchConfig reports an
     * empty request body as a null result rather than as an error.
     */
    public interface DownloadCallback {
        void onResult(JsonObject configJsonObj);

        void onError(ErrorInfo error);
    }

    /**
     * Set by start and cleared by cancel or by the first result or error delivered; while it is
     * set, further start calls are ignored.
     */
    public boolean downloading = false;
    public Handler workerHandler;
    public Handler mainHandler;
    public DownloadCallback listener;
    /**
     * Created in fetchConfig and cancelled by message 2, both on the one worker looper, so a
     * cancel never runs while a task is being created.
     */
    public ConfigFetchTask request = null;
    public Context context;

    public ConfigDownloader(Context context) {
        this.context = context.getApplicationContext();

        HandlerThread thread = new HandlerThread("AutoPolitDownloadThread");
        thread.start();

        workerHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1: fetch the config, 2: cancel the running request
                switch (msg.what) {
                    case 0x1:
                        fetchConfig();
                        break;
                    case 0x2:
                        if (request != null) {
                            request.cancel();
                        }
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which for a
                // plain Handler does nothing more.
                return false;
            }
        });
    }

    /**
     * The flag is cleared at once on the caller's thread, so a result already posted but not yet
     * run is dropped by the check in notifyResult and notifyError. The request itself is cancelled
     * later, on the worker; if message 1 has not run yet, the fetch still happens but its outcome
     * is discarded.
     */
    public void cancel() {
        if (downloading) {
            workerHandler.sendEmptyMessage(0x2);
            downloading = false;
        }
    }

    /**
     * A second call during a download keeps the first listener and is ignored. new Handler() binds
     * to the calling thread's Looper, so the caller's thread needs a Looper, and callbacks arrive
     * on that thread.
     */
    public void start(DownloadCallback listener) {
        DebugLog.log("SafeBox Log:" + System.currentTimeMillis());
        if (downloading) {
            return;
        }

        downloading = true;
        mainHandler = new Handler();
        this.listener = listener;

        DebugLog.info("Prepare to Download ---------------------- >>>>>>>>>>>>>>");

        workerHandler.sendMessage(workerHandler.obtainMessage(0x1));
    }

    /**
     * Needs mainHandler from start. The flag check runs on the caller's thread, so a result that
     * arrives after cancel, or after an earlier delivery, is dropped. The flag is cleared even
     * when there is no listener.
     */
    public final void notifyResult(final JsonObject json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloading) {
                    if (listener != null) {
                        listener.onResult(json);
                    }

                    downloading = false;
                }
            }
        });
    }

    public final void notifyError(final ErrorInfo error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloading) {
                    if (listener != null) {
                        listener.onError(error);
                    }

                    downloading = false;
                }
            }
        });
    }

    /**
     * A null warning is logged as an empty string. The alert activity is shown only on an internal
     * build.
     */
    public final void showWarning(String warn) {
        if (warn == null) {
            warn = "";
        }

        AutoPilotLogger.warn("Autopilot-Warning", warn);

        if (AppUtils.isInternalBuild(context)) {
            WarningAlertActivity.showWarning(context, warn);
        }
    }

    /**
     * Returns null when no topic lands in capacity or lan_topics, even if scene has entries. A
     * topic missing topic_type, or one with case_id but no topic_id, makes Gson's get return null
     * and the call throw, which fetchConfig reports as error -1.
     */
    public final JsonObject buildRequestJson() {
        JsonArray capacityArr = new JsonArray();
        JsonObject sceneJson = new JsonObject();

        JsonArray lanTopicsArr = new JsonArray();
        JsonObject topicsJson = RemoteConfig.getInstance().getTopics();
        if (topicsJson != null) {
            boolean requestToday = AutoPilotPrefs.isRequestToday(context);

            for (Map.Entry<String, JsonElement> entry : topicsJson.entrySet()) {
                String topicName = entry.getKey();
                JsonObject topicJson = entry.getValue().getAsJsonObject();

                // Non-language topics join capacity unless already requested today. Example:
                // requestToday is true and topic "a" has type "daily" and a case_id, so "a" is
                // left out; the same topic with type "one_time" or without a case_id would be
                // added.
                if (!RemoteConfig.getInstance().isLanguageSupported() || !RemoteConfig.getInstance().containsSpLanguageTopic(topicName)) {
                    boolean oneTimeTopic = TextUtils.equals("one_time", topicJson.get("topic_type").getAsString());
                    if (!requestToday || oneTimeTopic || !topicJson.has("case_id")) {
                        capacityArr.add(topicName);
                    }
                } else {
                    lanTopicsArr.add(topicName);
                }

                // scene is filled for every topic that has a case_id, whichever list the topic
                // joined or whether it was skipped, and is keyed by topic_id, not by topic name.
                if (topicJson.has("case_id")) {
                    String topicId = topicJson.get("topic_id").getAsString();
                    sceneJson.add(topicId, topicJson.get("case_id"));
                }
            }
        }

        // scene is always sent, even when empty, while capacity and lan_topics are added only when
        // non-empty.
        if (capacityArr.size() > 0 || lanTopicsArr.size() > 0) {
            JsonObject body = JsonUtils.buildAudienceInfo(context);

            body.addProperty("json_id", RemoteConfig.getInstance().getJsonId());
            body.addProperty("is_install_day", AutoPilotPrefs.isInstallDayToday(context));
            body.addProperty("ap_segment", AutoPilotPrefs.getApSegment(context));

            if (capacityArr.size() > 0) {
                body.add("capacity", capacityArr);
            }

            body.add("scene", sceneJson);
            if (lanTopicsArr.size() > 0) {
                body.add("lan_topics", lanTopicsArr);
            }

            return body;
        } else {
            return null;
        }
    }

    /**
     * Runs on the worker thread through message 1, after start has set mainHandler. An empty URL
     * reports error code 0, and a failure while building the body reports -1.
     */
    public final void fetchConfig() {
        DebugLog.log("SafeBox Log:" + System.currentTimeMillis());
        String downloadUrl = RemoteConfig.getInstance().getRequestUrl(context);
        DebugLog.debug("downloadConfig url:" + downloadUrl);
        if (TextUtils.isEmpty(downloadUrl)) {
            DebugLog.log("getRemoteDownloadUrl is Empty:" + downloadUrl);
            notifyError(new ErrorInfo(0, "RemoteDownloadUrl is Empty"));
            return;
        }

        JSONObject json;

        try {
            JsonObject requestJson = buildRequestJson();
            if (requestJson != null) {
                // The body is converted to org.json through its string form because
                // ConfigFetchTask takes a JSONObject.
                json = new JSONObject(requestJson.toString());
            } else {
                // Nothing to request: the fetch ends with no config.
                notifyResult(null);
                return;
            }
        } catch (Exception e) {
            DebugLog.log("ConfigMgr.err:" + e.getMessage());
            notifyError(new ErrorInfo(-1, "createServerApiRequestJson err:" + e.getMessage()));
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.log("DownloadConfig request Json:" + JsonUtils.encodeJsonObject(json));
        }

        // The publisher data is read here only for the debug log.
        UserProfile publisherData = AutoPilotPrefs.getPublisherInfo(context);
        DebugLog.log("PrefsUtils.hasInitialized():" + AutoPilotPrefs.isUserInitComplete(context) + " publisherData.isDefault():" + publisherData.isDefault() + " PrefsUtils.hasGotDataFromServerCount():" + AutoPilotPrefs.getConnectedToServerCount(context));

        AutoPilotLogger.log("Autopilot-Fetch-Request", "Request - " + downloadUrl + "\n" + JsonUtils.prettyPrintIfDebug(json.toString()));

        // The task is stored before execute so that a later message 2 can cancel it.
        request = new ConfigFetchTask(context, downloadUrl, HttpConstants.HttpMethod.POST, json);
        request.setCallback(new ConfigFetchTask.ResponseCallback() {
            @Override
            public void onSuccess(JsonObject body) {
                AutoPilotLogger.log("Autopilot-Fetch-Response", "Success\n" + JsonUtils.prettyPrintIfDebug(body.toString()));

                DebugLog.debug("Download task onConnectionSuccess!");

                try {
                    if (DebugLog.enabled) {
                        String debugJson = JsonUtils.encodeObject(body);
                        DebugLog.log("Download task bodyJson:" + debugJson);
                    }

                    // A response without data becomes an error. A successful one increments the
                    // connected-to-server count before the result is posted.
                    final JsonObject dataJson = body.getAsJsonObject("data");
                    if (dataJson != null) {
                        AutoPilotPrefs.incrementConnectedToServerCount(context);

                        DebugLog.log("SafeBox Log:" + System.currentTimeMillis());

                        notifyResult(dataJson);
                    } else {
                        notifyError(new ErrorInfo(-1, "no data in response"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(new ErrorInfo(-1, "response err:" + e.getMessage()));
                }

            }

            @Override
            public void onFailure(ErrorInfo error) {
                AutoPilotLogger.log("Autopilot-Fetch-Response", "Failed - " + error);

                Map<String, Object> extras = error.getExtras();
                if (extras != null) {
                    // Only a 409 meta code shows the warning; ConfigFetchTask stores the code as a
                    // boxed int, which matches this cast. A missing error_message gives null,
                    // which showWarning turns into an empty string.
                    if (extras.containsKey("meta_code") && ((Integer) extras.get("meta_code")) == 409) {
                        String warn = (String) extras.get("error_message");
                        showWarning(warn);
                    }
                }

                // Every failure ends here, after any warning.
                notifyError(error);
            }
        });
        request.execute();
    }
}
