/*
 * Fetches a set of named tasks from a configured server at session start, each task carrying a
 * test id and a content JSON, and serves their content and event reports to callers. The
 * constructor subscribes to session events: start may trigger fetchTasks, and end clears the task
 * map. Fetched tasks live in a concurrent map keyed by task name, which getTaskContent and
 * reportEvent read. Every fetch that reaches the network ends by posting
 * rtot_get_task_content_finished, whether it succeeds or fails.
 */
package app.zenvitix;

import android.os.Handler;
import android.text.TextUtils;

import app.util.AppContext;
import app.pkg.AppVersion;

import app.events.EventBus;
import app.events.EventListener;
import net.jalvovia.HttpRequest;
import net.jalvovia.HttpTask;
import app.http.HttpConstants;
import app.autopilot.config.CountryDetector;
import app.util.ErrorInfo;
import app.util.Event;
import ad.placement.NetworkUtils;

import app.util.ConfigReader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtotManager {

    public static final RtotManager INSTANCE = new RtotManager();

    /**
     * This is read once at class load, and "get" and "event" are appended to it directly to form
     * the two request URLs.
     */
    public static final String ENDPOINT_URL = ConfigReader.getString("Servers", "Rtot");

    /**
     * Holds the last fetch request so that a new fetch can cancel it.
     */
    public HttpRequest pendingRequest;

    public final Map<String, RtotTask> tasks = new ConcurrentHashMap<>();

    public RtotManager() {
        EventBus.register("hs.diverse.session.SESSION_START", new EventListener() {
            @Override
            public void onEvent(String eventId, Event evt) {

                try {
                    int userPercentage = ConfigReader.getUserPercentage();
                    int percentageForRequest = ConfigReader.getInt(0, new String[]{"libRtot", "RequestPercentage"});
                    List<String> taskList = ConfigReader.getList("libRtot", "Tasks");
                    // Fetches only for users below the configured percentage and only when tasks
                    // are configured: with RequestPercentage 30, a user value of 12 fetches and 45
                    // does not. Any exception while reading configuration silently skips the
                    // fetch.
                    if (userPercentage >= percentageForRequest || taskList.size() <= 0) return;
                    fetchTasks();
                } catch (Exception e) {
                    return;
                }
            }
        });

        EventBus.register("hs.diverse.session.SESSION_END", new EventListener() {
            @Override
            public void onEvent(String eventId, Event evt) {
                clearTasks();
            }
        });
    }

    public static RtotManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null: an unknown task, or one without content, yields a new empty JSONObject.
     */
    public static JSONObject getTaskContent(String taskName) {
        RtotTask task = getInstance().findTask(taskName);
        JSONObject json = task != null ? task.getContentJson() : null;
        return json == null ? new JSONObject() : json;
    }

    public final void clearTasks() {
        tasks.clear();
    }

    public final JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", ConfigReader.getInt(0, new String[]{"libCommons", "AppID"}));
            params.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public final JSONObject buildFetchParams() {
        JSONObject params = buildBaseParams();
        try {
            params.put("country", CountryDetector.getInstance().getCountry());
            params.put("version", AppVersion.getVersionName());
            JSONArray capacities = new JSONArray();
            List<String> taskList = ConfigReader.getList("libRtot", "Tasks");
            for (String task : taskList) {
                capacities.put(task);
            }
            if (capacities.length() > 0) {
                // The capacity key is left out entirely when no tasks are configured.
                params.put("capacity", capacities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public final void fetchTasks() {
        // Cancel any request still in flight before starting a new one.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        JSONObject params = buildFetchParams();

        // With no network the method returns before clearTasks, so tasks already fetched stay
        // available.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // Old tasks are dropped before the request so that no stale entry survives a new fetch.
        clearTasks();
        pendingRequest = new HttpRequest(ENDPOINT_URL + "get", HttpConstants.HttpMethod.GET, params);
        pendingRequest.setCallback(new HttpTask.HttpCallback() {
            @Override
            public void onSuccess(HttpTask task) {
                if (checkResponse(task)) {
                    JSONArray taskArray = task.getResponseJson().optJSONArray("data");
                    if (taskArray != null) {
                        for (int i = 0; i < taskArray.length(); i++) {
                            JSONObject obj = taskArray.optJSONObject(i);
                            if (obj != null) {
                                String taskName = obj.optString("task");
                                String testId = obj.optString("test_id");
                                JSONObject content = obj.optJSONObject("content");
                                // An entry is kept only if the task name, the test id and a
                                // content object with a non-empty content_id are all present. A
                                // later entry with the same task name replaces an earlier one.
                                if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(testId) && content != null) {
                                    String contentId = content.optString("content_id");
                                    if (!TextUtils.isEmpty(contentId)) {
                                        tasks.put(taskName, new RtotTask(taskName, testId, contentId, content));
                                    }
                                }
                            }
                        }
                    }
                }
                // Posted even when checkResponse fails or no entry is valid, so waiters are
                // released in every outcome.
                EventBus.post("rtot_get_task_content_finished");
            }

            @Override
            public void onFailure(HttpTask task, ErrorInfo errorInfo) {
                EventBus.post("rtot_get_task_content_finished");
            }
        });
        pendingRequest.start();
    }

    public static void reportEvent(String taskName, String action) {
        RtotTask task = getInstance().findTask(taskName);

        if (task == null) {
            return;
        }

        // Events are sent only for tasks held from the current fetch, echoing the test and content
        // ids the server assigned.
        final JSONObject params = getInstance().buildBaseParams();
        try {
            params.put("task", task.getTaskName());
            params.put("test_id", task.getTestId());
            params.put("content_id", task.getContentId());
            params.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final HttpRequest request = new HttpRequest(ENDPOINT_URL + "event", HttpConstants.HttpMethod.GET, params);

        // The request is started from the main thread.
        new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.start();
            }
        });
    }

    public void release() {

    }

    public final RtotTask findTask(String taskName) {
        return tasks != null ? tasks.get(taskName) : null;
    }

    /**
     * A response counts only if the HTTP task succeeded, carries JSON, and has a meta object with
     * code 200. Any missing piece returns false.
     */
    public final boolean checkResponse(HttpTask task) {
        if (task.isSuccess()) {
            JSONObject response = task.getResponseJson();
            if (response != null) {
                JSONObject meta = response.optJSONObject("meta");
                if (meta == null) {
                    return false;
                }
                return meta.optInt("code") == 200;
            }
        }
        return false;
    }
}
