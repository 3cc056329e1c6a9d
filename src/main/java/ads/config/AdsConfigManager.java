/*
 * Keeps an ad configuration map in memory, seeds it from a local cache at construction, and
 * refreshes it from a signed HTTP GET on a timer driven by a main-looper Handler. The constructor
 * restores persisted state and posts an immediate refresh message; each message calls
 * fetchRemoteConfig(false), which skips the request while the last sync time is within the refresh
 * interval and otherwise sends conditional headers taken from RemoteFileInfo. A usable response is
 * decrypted, its encoded payload is written to a cache file, a filtered subset goes to a separate
 * splash file, and the decoded map is installed through setConfigMap, which notifies the listener.
 * Sync time, refresh interval, test percentage and last SDK version are kept in preferences under
 * prefsName, so the schedule survives restarts.
 */
package ads.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.crashlytics.android.core.CrashlyticsCore;

import app.ads.core.report.ConfigTraceIds;
import app.ads.core.report.FirebaseTraceManager;
import app.ads.core.report.TridentLogManager;
import app.http.HttpConstants;
import app.http.HttpRequest;
import app.http.SignedRequest;
import app.util.AppContext;
import app.util.AesUtil;
import app.util.ErrorInfo;
import app.util.HandlerHub;
import app.util.IoUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.VersionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigManager {

    /**
     * The only message kind the refresh handler handles; scheduleRefresh checks hasMessages on it
     * so at most one refresh is pending at a time.
     */
    private static final int MSG_ID_REFRESH = 101;
    /**
     * Request timeout in milliseconds: 10,000, ten seconds.
     */
    private static final int HTTP_TIME = 10 * 1000;

    /**
     * Refresh interval used when none has been saved: 7,200,000 ms, two hours.
     */
    private static final int DEFAULT_INTERVAL = 2 * 60 * 60 * 1000;
    /**
     * Delay of 1,800,000 ms (30 minutes) that scheduleRefresh uses once the last sync is older
     * than the refresh interval, capped by that interval.
     */
    private static final int RETRY_INTERVAL = 30 * 60 * 1000;

    private final String appKey;

    private final String appSecret;

    private Context context;

    private String prefsName;

    /**
     * -1 means unset; hasValidParams refuses to fetch while this or goldeneyeId is negative.
     */
    private int capacityId = -1;

    private int goldeneyeId = -1;

    /**
     * Persisted bucket value sent as test_percentage; the constructor picks a multiple of 5 from 0
     * to 95 when none is stored.
     */
    private int testPercentage = 0;

    private String packageName;

    private int configId;

    private String appVersion;

    private String osVersion;

    private String sdkVersion;

    /**
     * Last-Modified and ETag of the last stored response, sent back as If-Modified-Since and
     * If-None-Match so the server can answer 304.
     */
    private RemoteFileInfo remoteFileInfo;
    /**
     * Only holds until the constructor assigns the caller's configUrl.
     */
    private String configUrl = "https://config.example/goldeneye/adsconfig/v1/get";
    /**
     * The in-flight or last request; forced fetches cancel it and non-forced ones skip while it is
     * running. The success callback reads status code and headers from this field rather than from
     * its request parameter.
     */
    private SignedRequest remoteRequest;
    /**
     * Current config, replaced as a whole by loadCachedConfig and setConfigMap and read by
     * getConfigMap.
     */
    private Map<String, ?> configMap;

    private ConfigListener listener;

    /**
     * Placement JSON from the constructor, extended by mergeConfigJson; stays null if that JSON
     * failed to parse.
     */
    private JSONObject configJson;

    /**
     * Bound to the main looper, so timed refreshes and the fetches they start run on the main
     * thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_REFRESH) {
                Logger.debug("GEConfig", "timer handler refresh config!");
                // Non-forced, so the fetch still checks isRefreshExpired and only reschedules when
                // the data is still fresh.
                fetchRemoteConfig(false);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Captures app and device identity for the request parameters, then restores persisted state
     * and triggers the first refresh; clearSyncState must run before RemoteFileInfo.load and
     * loadCachedConfig so they read the preferences after any clearing.
     */
    public AdsConfigManager(Context context, int configId, String prefsName, String configUrl,
                            String appKey, String appSecret,
                            int goldeneyeId, int capacityId,
                            String sdkVersion, final String adsPlacementJsonStr) {
        this.context = context;
        this.prefsName = prefsName;
        this.packageName = context.getPackageName();
        this.configId = configId;
        this.appVersion = VersionUtil.getVersionName();
        this.osVersion = Build.VERSION.RELEASE;
        this.goldeneyeId = goldeneyeId;
        this.capacityId = capacityId;
        this.sdkVersion = sdkVersion;
        try {
            // A parse failure throws in debuggable builds; otherwise it is logged and configJson
            // stays null, which turns mergeConfigJson into a no-op.
            this.configJson = new JSONObject(adsPlacementJsonStr);
        } catch (Exception e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable c) {
                //ignored
            }
            if (Logger.isDebuggable()) {
                throw new RuntimeException(e.getMessage());
            } else {
                Logger.info("GEConfig", "Config placements is error ");
            }
        }
        this.configUrl = configUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
        // The -1 default marks a first run; once stored, the same bucket is kept across launches.
        testPercentage = ConfigStore.readPreferenceInt(context, prefsName, "goldeneye.test_percentage", -1);
        if (testPercentage < 0) {
            // Math.random() * 20 lies in [0, 20), truncates to 0..19 and is multiplied by 5, e.g.
            // 0.637 * 20 = 12.74, then 12, then 60.
            setTestPercentage(((int) (Math.random() * 20)) * 5);
        }
        Logger.info("GEConfig", "testPercentage" + "  " + testPercentage);
        String lastSdkVersion = ConfigStore.readPreferenceString(context, prefsName, "goldeneye.last_sdk_version", "");
        Logger.info("GEConfig", "lastSdkVersion" + "  " + lastSdkVersion + "  " + "sdkVersion" + "  " + sdkVersion);
        // On an SDK version change the last sync time and remote file info are removed, so the
        // next non-forced fetch counts as expired; saving the new version makes this happen once
        // per change.
        if (!TextUtils.equals(lastSdkVersion, sdkVersion)) {
            clearSyncState();
            ConfigStore.savePreferenceString(context, prefsName, "goldeneye.last_sdk_version", sdkVersion);
        }

        this.remoteFileInfo = RemoteFileInfo.load(context, this.prefsName);
        loadCachedConfig();
        // Posts the refresh message with zero delay; the fetch it triggers decides from the stored
        // sync time whether a request is needed.
        scheduleRefresh(true);
    }

    /**
     * Stored interval in milliseconds, or DEFAULT_INTERVAL when none is saved; it is read on every
     * call, so setRefreshInterval takes effect at the next scheduling.
     */
    public long getRefreshInterval() {
        return ConfigStore.readPreferenceLong(context, this.prefsName, "goldeneye.refresh_interval",
                DEFAULT_INTERVAL);
    }

    /**
     * Also persisted, so the bucket is kept across launches; buildFetchParams sends it on the next
     * request.
     */
    public void setTestPercentage(int testPercentage) {
        this.testPercentage = testPercentage;
        ConfigStore.savePreferenceInt(context, prefsName, "goldeneye.test_percentage", this.testPercentage);
    }

    /**
     * Only persists the value; a refresh message already pending keeps its old delay until the
     * timer is restarted.
     */
    public void setRefreshInterval(long refreshInterval) {
        ConfigStore.savePreferenceLong(context, this.prefsName, "goldeneye.refresh_interval", refreshInterval);
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Shallow merge: each top-level key of the add-on JSON replaces the same key in configJson,
     * and nested objects are not combined. Invalid add-on JSON or a null configJson leaves
     * configJson unchanged.
     */
    public void mergeConfigJson(final String addOnAdsConfigJsonStr) {
        if (configJson == null) {
            return;
        }
        JSONObject addOnAdsConfigJson = null;

        try {
            addOnAdsConfigJson = new JSONObject(addOnAdsConfigJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable c) {
                //ignored
            }
        }
        if (addOnAdsConfigJson == null) {
            return;
        }
        Iterator<String> keys = addOnAdsConfigJson.keys();
        // If a put fails mid-loop, the keys already copied stay in configJson.
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                configJson.put(key, addOnAdsConfigJson.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable c) {
                //ignored
            }
        }
    }

    /**
     * Stores each non-empty channel value in the "channel_sp_file_name" preferences; null or empty
     * arguments leave the stored value as it was. Media, sub channel and store are read back by
     * buildFetchParams for the request.
     */
    public void saveChannelInfo(String mediaUrl, String subChannel, String storeUrl, String agencyUrl, String customIdUrl) {
        Context context = AppContext.getContext();
        SharedPreferences sp = context.getSharedPreferences("channel_sp_file_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean isChannelUrlChanged = false;
        Map<String, String> logChannelExtras = new HashMap<>();
        if (!TextUtils.isEmpty(mediaUrl)) {
            // Compared against the stored value with a "" default, so the first non-empty value
            // counts as a change.
            if (!mediaUrl.equals(sp.getString("channel_media", ""))) {
                isChannelUrlChanged = true;
            }
            editor.putString("channel_media", mediaUrl);
            logChannelExtras.put("channel_media", mediaUrl);
        }

        if (!TextUtils.isEmpty(subChannel)) {
            if (!subChannel.equals(sp.getString("channel_sub_channel", ""))) {
                isChannelUrlChanged = true;
            }
            editor.putString("channel_sub_channel", subChannel);
            logChannelExtras.put("channel_sub_channel", subChannel);
        }
        if (!TextUtils.isEmpty(storeUrl)) {
            if (!storeUrl.equals(sp.getString("channel_store", ""))) {
                isChannelUrlChanged = true;
            }
            editor.putString("channel_store", storeUrl);
            logChannelExtras.put("channel_store", storeUrl);
        }
        if (!TextUtils.isEmpty(agencyUrl)) {
            if (!agencyUrl.equals(sp.getString("channel_agency", ""))) {
                isChannelUrlChanged = true;
            }
            editor.putString("channel_agency", agencyUrl);
            logChannelExtras.put("channel_agency", agencyUrl);
        }
        if (!TextUtils.isEmpty(customIdUrl)) {
            if (!customIdUrl.equals(sp.getString("channel_customId", ""))) {
                isChannelUrlChanged = true;
            }
            editor.putString("channel_customId", customIdUrl);
            logChannelExtras.put("channel_customId", customIdUrl);
        }
        editor.apply();

        // Logged on every call, carrying only the values that were passed non-empty, whether or
        // not anything changed.
        TridentLogManager.getInstance().logEvent("channel_report", logChannelExtras, null);

        // A forced fetch ignores the refresh interval and cancels any running request, so new
        // channel values are sent at once.
        if (isChannelUrlChanged)
            fetchRemoteConfig(true);
    }

    /**
     * Synchronized like fetchRemoteConfig; the listener runs while the lock is held, after the new
     * map is in place, so getConfigMap inside the callback already returns it.
     */
    private synchronized void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;

        if (listener != null) {
            Logger.info("GEConfig", "notify config changed!");
            listener.onConfigChanged();
        }
    }


    /**
     * Appends a two-element [name, value] array, e.g. ["platform", "Android"].
     */
    private void addParam(JSONArray array, String name, Object value) {
        JSONArray item = new JSONArray();
        item.put(name);
        item.put(value);

        array.put(item);
    }

    /**
     * Used by the timer (forceFetch false) and by channel changes (true). Each early return
     * reschedules so a timer stays pending; a started request reschedules from its callbacks
     * through restartRefreshTimer.
     */
    public synchronized void fetchRemoteConfig(boolean forceFetch) {

        if (Logger.isEnabled()) {
            Logger.info("GEConfig", "fetch remote config - forceFetch : " + forceFetch + " timer=" + this.refreshHandler.hasMessages(MSG_ID_REFRESH));
        }
        if (!hasValidParams()) {
            Logger.info("GEConfig", "fetch remote config - params error");
            scheduleRefresh(false);
            return;
        }

        // A forced fetch drops the previous request whatever its state, so the running-request
        // check below never blocks it.
        if (forceFetch) {
            if (this.remoteRequest != null) {
                this.remoteRequest.cancel();
                this.remoteRequest = null;
            }
        } else {
            // Still fresh: keep the current config and only make sure a timer is pending.
            if (!isRefreshExpired()) {
                scheduleRefresh(false);
                return;
            }
        }

        // Reached only by non-forced fetches that are expired; a request still running is left
        // alone.
        if (this.remoteRequest != null && this.remoteRequest.getState() == HttpRequest.RequestState.Running) {
            Logger.info("GEConfig", "fetch remote config - request is running");
            scheduleRefresh(false);
            return;
        }

        Logger.info("GEConfig", "fetch remote config - start new request: " + this.configUrl);
        this.remoteRequest = new SignedRequest(this.configUrl, HttpConstants.HttpMethod.GET, this.buildFetchParams());
        Map<String, String> headers = new HashMap<>();
        // Conditional headers are added only when validators were stored, so a first fetch is
        // unconditional.
        if (!TextUtils.isEmpty(this.remoteFileInfo.lastModified)) {
            headers.put("If-Modified-Since", this.remoteFileInfo.lastModified);
        }
        if (!TextUtils.isEmpty(this.remoteFileInfo.eTag)) {
            headers.put("If-None-Match", this.remoteFileInfo.eTag);
        }
        if (!headers.isEmpty()) {
            this.remoteRequest.setHeaders(headers);
        }

        this.remoteRequest.setTimeout(HTTP_TIME);
        this.remoteRequest.setRetryCount(30000);
        // The trace handle is stored in ConfigTraceIds.fetchConfigTrace, and the callbacks below
        // end the trace through that field.
        ConfigTraceIds.fetchConfigTrace = FirebaseTraceManager.startTraceById("ge_fetch_remote_config_async");
        this.remoteRequest.setFinishListener(new HttpRequest.ResultListener() {

            @Override
            public void onSuccess(HttpRequest request) {

                // Unsuccessful responses only log, then fall through to end the trace and restart
                // the timer.
                if (request.isSuccessful()) {
                    ConfigTraceIds.decodeConfigTrace = FirebaseTraceManager.startTraceById("ge_decode_config");
                    Logger.info("GEConfig", "fetch remote config - succeeded: " + remoteRequest.getStatusCode());
                    // 304 means the stored config is still current, so only the sync time is
                    // refreshed; recordSyncTime runs before restartRefreshTimer so the next delay
                    // is a full interval.
                    if (remoteRequest.getStatusCode() == 304) {
                        // not modify
                        AdsConfigManager.this.recordSyncTime();
                        restartRefreshTimer();
                        FirebaseTraceManager.endTrace(ConfigTraceIds.fetchConfigTrace, "result", describeResponse(remoteRequest));
                        return;
                    }
                    // modified
                    JSONObject remoteJson = request.getJson();
                    Logger.info("GEConfig", "fetch remote config - remoteJson: " + remoteJson);
                    if (remoteJson != null) {
                        String data = null;
                        try {
                            // The body must hold a meta object whose code is 200 and a data object
                            // with an adsConfig string; a missing field or failed cast throws, is
                            // caught below, and leaves data null so nothing is stored.
                            JSONObject meta = (JSONObject) remoteJson.get("meta");
                            Logger.info("GEConfig", "fetch remote config - responseCode : " + meta.get("code"));
                            if ((int) meta.get("code") == 200) {
                                JSONObject remoteDataJsonObject = (JSONObject) remoteJson.get("data");
                                if (remoteDataJsonObject != null) {
                                    String adsConfig = remoteDataJsonObject.getString("adsConfig");
                                    if (adsConfig != null) {
                                        data = adsConfig;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                CrashlyticsCore.getInstance().logException(e);
                            } catch (Throwable error) {
                                //ignored
                            }
                        }
                        if (data != null) {
                            // An empty decryption result rejects the response, leaving sync time
                            // and config unchanged.
                            String responseJson = AesUtil.decryptBase64(data);
                            if (!TextUtils.isEmpty(responseJson)) {
                                // Recorded before the file write, so a failed write does not make
                                // the next timer fire early.
                                recordSyncTime();

                                File cacheFile = new File(AdsConfigManager.this.context.getFilesDir(), AdsConfigManager.this.prefsName);
                                File tmpFile = new File(AdsConfigManager.this.context.getFilesDir(), "cache_" + AdsConfigManager.this.prefsName);
                                // The still-encoded payload is written, not the decrypted JSON;
                                // writing to a temp file and then renaming keeps a partial write
                                // from replacing the cache file.
                                if (IoUtils.writeFile(tmpFile, data)) {
                                    Map<String, String> responseHeaders = remoteRequest.getResponseHeaders();
                                    // Validators are updated and saved only after the payload was
                                    // written, and only when the response carried headers.
                                    if (responseHeaders != null && !responseHeaders.isEmpty()) {
                                        for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                                            String name = entry.getKey();
                                            if ("Last-Modified".equalsIgnoreCase(name))
                                                AdsConfigManager.this.remoteFileInfo.lastModified = entry.getValue();
                                            if ("ETag".equalsIgnoreCase(name))
                                                AdsConfigManager.this.remoteFileInfo.eTag = entry.getValue();
                                        }
                                        AdsConfigManager.this.remoteFileInfo.save(AdsConfigManager.this.context, AdsConfigManager.this.prefsName);
                                    }

                                    tmpFile.renameTo(cacheFile);
                                    tmpFile.delete();
                                } else {
                                    Logger.info("GEConfig", "Save remote config to SD failed - fileName : " + AdsConfigManager.this.prefsName);
                                }
                                if (Logger.isEnabled()) {
                                    Logger.logConfigBlock("new remote config - result : ", responseJson);
                                }
                                // The full decoded map is installed below; only the filtered
                                // subset goes to the splash file.
                                Map<String, Object> remoteMap = JsonUtils.toMap(responseJson);

                                Map<String, ?> finalRemoteMap = ConfigStore.filterSplashConfig(context, remoteMap);
                                // The splash subset is re-encoded with encryptBase64 and written
                                // with the same temp-then-rename steps to a file named "splash";
                                // an empty subset leaves any existing splash file untouched.
                                if (!finalRemoteMap.isEmpty()) {
                                    String responseSplash = new Gson().toJson(finalRemoteMap);
                                    responseSplash = AesUtil.encryptBase64(responseSplash);

                                    cacheFile = new File(AdsConfigManager.this.context.getFilesDir(), "splash");
                                    tmpFile = new File(AdsConfigManager.this.context.getFilesDir(), "cache_splash");
                                    if (IoUtils.writeFile(tmpFile, responseSplash)) {
                                        tmpFile.renameTo(cacheFile);
                                        tmpFile.delete();
                                    } else {
                                        Logger.info("GEConfig", "Save remote config to SD failed - fileName : " + "splash");
                                    }
                                }
                                HandlerHub.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FirebaseTraceManager.endTraceById(ConfigTraceIds.saveConfigTrace);
                                    }
                                });
                                FirebaseTraceManager.endTraceById(ConfigTraceIds.decodeConfigTrace);
                                // Called after both cache writes, so the listener runs once the
                                // files on disk match the new map.
                                setConfigMap(remoteMap);
                            } else {
                                Logger.info("GEConfig", "decode splash ads config - result : is empty");
                            }
                        }
                    }
                } else {
                    Logger.info("GEConfig", "fetch remote config error : " + remoteRequest.getStatusCode() + " - " + remoteRequest.getStatusMessage());
                }
                // Reached by every onSuccess path except 304, which ended the trace and restarted
                // the timer itself.
                FirebaseTraceManager.endTrace(ConfigTraceIds.fetchConfigTrace, "result", describeResponse(remoteRequest));
                restartRefreshTimer();
            }

            @Override
            public void onFailure(HttpRequest request, ErrorInfo error) {
                // Config and sync time stay untouched; the restarted timer waits the rest of the
                // interval if the last sync is recent, otherwise RETRY_INTERVAL capped by the
                // interval.
                Logger.info("GEConfig", "fetch remote config error : " + error.getMessage());

                restartRefreshTimer();
                FirebaseTraceManager.endTrace(ConfigTraceIds.fetchConfigTrace, "result", describeResponse(remoteRequest));
            }

        });

        this.remoteRequest.setSignKeys(this.appKey, this.appSecret);
        this.remoteRequest.startOn(HandlerHub.getInstance().getMainHandler());
    }

    /**
     * Builds "code = <status> msg = <message>" for the trace result and cuts it to its first 63
     * characters when longer than 64, e.g. a 70-character text becomes 63 characters.
     */
    private String describeResponse(SignedRequest request) {
        String description = "code = " + request.getStatusCode() + " msg = " + request.getStatusMessage();
        if (description.length() > 64) {
            description = description.substring(0, 63);
        }

        return description;

    }

    /**
     * Removing the last sync time makes getLastSyncTime return 0, so isRefreshExpired reports
     * expired on the next non-forced fetch.
     */
    public void clearSyncState() {
        ConfigStore.removePreference(context, prefsName, "goldeneye.config_last_sync_time");
        ConfigStore.removePreference(context, prefsName, "goldeneye.remote_file_last_modify_info");

    }

    /**
     * If a refresh message is already pending this returns without changing its delay, which is
     * why restartRefreshTimer removes it first.
     */
    private void scheduleRefresh(boolean isFromInit) {
        if (this.refreshHandler.hasMessages(MSG_ID_REFRESH)) {
            return;
        }


        String log;
        if (isFromInit) {
            Message msg = this.refreshHandler.obtainMessage(MSG_ID_REFRESH);
            this.refreshHandler.sendMessageDelayed(msg, 0);
            log = "init fired refresh config";
        } else {

            // With no recorded sync time this is the whole current time, far above any interval.
            long diffTimeMillis = System.currentTimeMillis() - getLastSyncTime();
            Logger.info("GEConfig", "diff_time_millis = " + diffTimeMillis);
            Message msg = this.refreshHandler.obtainMessage(MSG_ID_REFRESH);
            // Within the interval the timer waits out the rest: interval 7,200,000 and last sync
            // 1,800,000 ms ago give 5,400,000 ms. Past it, the wait is min(RETRY_INTERVAL,
            // interval): 1,800,000 for the default, or 600,000 for a 10-minute interval. A
            // negative diff from a clock set back gives a delay longer than the interval.
            boolean is_refreshInterval_big_diff = diffTimeMillis <= getRefreshInterval() ? true : false;
            Logger.info("GEConfig", "is_refreshInterval_big_diff = " + is_refreshInterval_big_diff);
            long time;
            if (is_refreshInterval_big_diff) {
                time = getRefreshInterval() - diffTimeMillis;
            } else {
                time = RETRY_INTERVAL > getRefreshInterval() ? getRefreshInterval() : RETRY_INTERVAL;
            }
            this.refreshHandler.sendMessageDelayed(msg, time);
            log = "will fired refresh config:" + time;
        }
        Logger.info("GEConfig", log);
    }

    /**
     * Wall-clock time of the last usable response; scheduleRefresh and isRefreshExpired both
     * measure from it.
     */
    public void recordSyncTime() {
        ConfigStore.savePreferenceLong(context, prefsName, "goldeneye.config_last_sync_time", System.currentTimeMillis());
        if (Logger.isEnabled()) {
            Logger.info("GEConfig", "update last refresh time\uff1a" + getLastSyncTime());
        }
    }


    /**
     * Returns the field itself; a later fetch installs a new map instead of changing the one
     * returned.
     */
    public Map<String, ?> getConfigMap() {
        return this.configMap;
    }

    /**
     * Removing the pending message first is required, since scheduleRefresh keeps an existing one
     * unchanged.
     */
    private void restartRefreshTimer() {
        this.refreshHandler.removeMessages(MSG_ID_REFRESH);
        scheduleRefresh(false);
    }

    /**
     * 0 when no sync was recorded or after clearSyncState.
     */
    private long getLastSyncTime() {
        return ConfigStore.readPreferenceLong(context, prefsName, "goldeneye.config_last_sync_time", 0);
    }

    /**
     * Fresh only when a sync time is recorded and 0 < now - last < interval; a zero sync time, a
     * future timestamp or a fully elapsed interval all count as expired, e.g. a diff of exactly
     * 7,200,000 with the default interval is expired.
     */
    private boolean isRefreshExpired() {
        long diff = System.currentTimeMillis() - getLastSyncTime();
        if (diff > 0 && diff < getRefreshInterval() && getLastSyncTime() != 0) {

            if (Logger.isEnabled()) {
                Logger.info("GEConfig", "Time is not expired, diff=" + diff + " refreshInterval=" + getRefreshInterval());
            }

            return false;
        } else {
            if (Logger.isEnabled()) {
                Logger.info("GEConfig", "Time is expired\uFF1A" + "lastRefreshTime=" + getLastSyncTime() +
                        " refreshInterval=" + getRefreshInterval() +
                        " diff=" + diff);
            }
            return true;
        }
    }

    /**
     * Reads the cached config through ConfigStore.loadConfig; a null result becomes an empty map,
     * so getConfigMap returns a non-null map before the first fetch.
     */
    private void loadCachedConfig() {
        Map<String, ?> configMap = ConfigStore.loadConfig(context, prefsName, configId, sdkVersion, remoteFileInfo);
        HandlerHub.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FirebaseTraceManager.endTraceById(ConfigTraceIds.loadConfigTrace);
            }
        });
        if (configMap == null) {
            configMap = new HashMap<>();
        }

        this.configMap = configMap;
    }


    /**
     * Produces {"serialized_data": [[name, value], ...]} with the pairs in alphabetical name
     * order; channel, media and store are added only when their stored channel values are
     * non-empty.
     */
    private JSONObject buildFetchParams() {
        JSONArray internalParams = new JSONArray();
        Context context = AppContext.getContext();
        SharedPreferences sp = context.getSharedPreferences("channel_sp_file_name", Context.MODE_PRIVATE);
        addParam(internalParams, "app_version", this.appVersion);
        addParam(internalParams, "bundleid", this.packageName);
        addParam(internalParams, "capacity_id", this.capacityId);
        String channel_media = sp.getString("channel_media", "");
        String channel_sub = sp.getString("channel_sub_channel", "");
        String channel_store = sp.getString("channel_store", "");
        if (!TextUtils.isEmpty(channel_sub)) {
            addParam(internalParams, "channel", channel_sub);
        }
        addParam(internalParams, "goldeneye_id", this.goldeneyeId);
        if (!TextUtils.isEmpty(channel_media)) {
            addParam(internalParams, "media", channel_media);
        }
        addParam(internalParams, "os_version", this.osVersion);
        addParam(internalParams, "platform", "Android");
        addParam(internalParams, "sdk", this.sdkVersion);
        if (!TextUtils.isEmpty(channel_store)) {
            addParam(internalParams, "store", channel_store);
        }
        // The in-memory value, kept equal to the stored one by setTestPercentage.
        addParam(internalParams, "test_percentage", this.testPercentage);

        JSONObject params = new JSONObject();
        try {
            params.put("serialized_data", internalParams);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable error) {
                //ignored
            }
        }
        Logger.info("GEConfig", "fetch remote config - params : " + params.toString());
        return params;
    }

    /**
     * Fetching needs both ids non-negative and package name, app version, OS version and SDK
     * version non-empty; any gap keeps the timer going without a request.
     */
    private boolean hasValidParams() {
        if (this.capacityId < 0 || this.goldeneyeId < 0) {
            return false;
        } else if (TextUtils.isEmpty(this.packageName)) {
            return false;
        } else if (TextUtils.isEmpty(this.appVersion)) {
            return false;
        } else if (TextUtils.isEmpty(this.osVersion)) {
            return false;
        } else {
            if (TextUtils.isEmpty(this.sdkVersion)) {
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * Run by setConfigMap after a fetched config replaces the map; the cached config loaded in the
     * constructor does not trigger it.
     */
    public interface ConfigListener {
        void onConfigChanged();
    }

}
