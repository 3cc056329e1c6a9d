/*
 * Wraps an HttpTask as a BaseTask for the config request. The constructor tags the request with a
 * build-dependent parameter, turns download progress into a 0 to 1 fraction, and interprets the
 * finished response. On a successful HTTP response the body is parsed, data.timestamp updates the
 * stored server time offset, and meta.code 200 hands over to runFetch. Any other meta code, a
 * missing one, an HTTP failure or a parse exception becomes notifyFailure carrying the HTTP
 * status. setCallback adapts BaseTask's callback to ResponseCallback, start rejects an empty URL,
 * and cancel stops both the task and the request.
 */
package app.autopilot.download;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.autopilot.config.AutoPilotPrefs;
import app.autopilot.config.JsonUtils;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.util.ErrorInfo;
import app.autopilot.task.BaseTask;
import app.autopilot.task.TaskCallback;
import app.http.HttpConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigFetchTask extends BaseTask {
    public final Context context;
    public final String url;
    public final HttpTask request;

    public ConfigFetchTask(Context context, HttpTask request) {
        this.context = context;
        this.request = request;
        // The URL is copied from the request once, at construction.
        this.url = request.getUrl();

        // The parameter value is "1" on internal builds and "2" otherwise.
        if (AppUtils.isInternalBuild(this.context)) {
            this.request.setParam("x5UJ~fb}3_Dma>l B]YB/?'1As[\"E<I!", "1");
        } else {
            this.request.setParam("%LSz=X+W=?NLS!2z{$]jlyXNdNqX(Ki5", "2");
        }

        request.setProgressListener(new HttpDownloader.ProgressListener() {
            @Override
            public void onProgress(HttpDownloader task, byte[] buffer, long completeSize, long totalSize) {
                // Example: 50 of 200 bytes gives 0.25. An unknown or zero total (at most 0) gives
                // 0, and any completed size at or above the total gives 1.
                float progress = totalSize <= 0 ? 0F : completeSize >= totalSize ? 1F : completeSize / (float) totalSize;
                updateProgress(progress);
            }
        });
        request.setDownloadListener(new HttpDownloader.DownloadListener() {
            @Override
            public void onSuccess(HttpDownloader task) {
                // finished is set before parsing, so it is true whatever the outcome.
                finished = true;
                int statusCode = task.getStatusCode();
                try {
                    if (task.isSuccessful()) {
                        String str = task.getBody();
                        JsonObject response = new JsonParser().parse(str).getAsJsonObject();

                        JsonObject dataJson = response.getAsJsonObject("data");
                        // The server time offset is updated only when data carries a timestamp,
                        // even if the meta code later reports a failure.
                        if (dataJson != null && dataJson.has("timestamp")) {
                            long serverTime = dataJson.get("timestamp").getAsLong();
                            AutoPilotPrefs.saveServerTimeOffset(context, serverTime);
                        }

                        JsonObject metaJson = response.getAsJsonObject("meta");
                        if (metaJson != null && metaJson.has("code")) {
                            final int metaCode = metaJson.get("code").getAsInt();
                            if (metaCode == 200) {
                                ConfigFetchTask.this.runFetch();
                            } else {
                                // Example: meta code 409 with error_message "x" gives extras
                                // {meta_code: 409, error_message: "x"}, which ConfigDownloader
                                // turns into a warning.
                                Map<String, Object> extras = new HashMap<>();
                                extras.put("meta_code", metaCode);
                                String warn = JsonUtils.getStringValue(metaJson, "error_message");
                                if (!TextUtils.isEmpty(warn)) {
                                    extras.put("error_message", warn);
                                }

                                // The message is the whole meta JSON text, and the code is the
                                // HTTP status, not the meta code.
                                ErrorInfo error = new ErrorInfo(statusCode, metaJson.toString(), extras);
                                notifyFailure(error);
                            }
                        } else {
                            notifyFailure(new ErrorInfo(statusCode, "no meta code: " + str));
                        }
                    } else {
                        notifyFailure(new ErrorInfo(statusCode, task.getErrorMessage()));
                    }
                } catch (Exception e) {
                    // Parse failures, such as a body that is not a JSON object, are reported here
                    // with the HTTP status.
                    notifyFailure(new ErrorInfo(statusCode, e.getMessage()));
                }
            }

            @Override
            public void onError(HttpDownloader task, ErrorInfo error) {
                notifyFailure(error);
            }
        });

    }

    public ConfigFetchTask(Context context, String url, HttpConstants.HttpMethod method, JSONObject params) {
        this(context, new HttpTask(url, method, params));
    }

    public interface ResponseCallback {
        void onSuccess(JsonObject body);

        void onFailure(ErrorInfo error);
    }

    /**
     * The callback gets the response body as parsed JSON on success, the error otherwise.
     */
    public void setCallback(final ResponseCallback callback) {
        // request.getBody() is parsed again here, separately from the parse in the download
        // listener.
        setTaskCallback(new TaskCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(new JsonParser().parse(request.getBody()).getAsJsonObject());
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void cancel() {
        // Cancels the task's own state and also the underlying HTTP request.
        super.cancel();

        request.cancel();
    }

    @Override
    public void start() {
        AutoPilotLogger.log(url);

        // A null or empty URL fails with 404 and makes no network call.
        if (TextUtils.isEmpty(url)) {
            notifyFailure(new ErrorInfo(404, "url empty"));
        } else {
            request.fetch();
        }
    }
}
