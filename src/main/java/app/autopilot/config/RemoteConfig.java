/*
 * Holds the autopilot configuration as a Gson JsonObject in lastConfig and keeps it in step with
 * the bundled asset, the saved file and the server. initialize loads the asset and the saved file,
 * rebuilds topics from the asset on first run or after an app version change, generates local
 * cases, and fills the audience property tables from the result. fetch and
 * refreshRemotePilotConfig queue downloadRemotePilotConfig on EventConfigHandler's handler; its
 * callback merges the response with applyRemoteConfig, persists it with saveConfigAsync, and sends
 * preload and fetch-finished broadcasts. PreloadTopicTask and PreloadDoneTask download a topic's
 * missing resources and then send the fetch-finished broadcast for it. Methods that read context,
 * assetConfig or spLanguageTopicIds depend on initialize having run first.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resource.download.ResourceManager;
import app.autopilot.targeting.AppInfo;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AudienceMatcher;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;
import app.autopilot.targeting.Md5Util;
import app.autopilot.targeting.ResourceSelector;
import app.autopilot.targeting.ServerUrls;
import app.autopilot.targeting.TopicInfo;
import app.util.ErrorInfo;
import net.vallara.autopilot.core.resource.Resource;

/**
 * Process-wide holder of the autopilot config. It merges the bundled asset config, the saved
 * last_config.json and each remote fetch into lastConfig. Writers start from
 * JsonUtils.copyObject(lastConfig), make their edits and then assign lastConfig once, so
 * readers only ever pick up the reference.
 */
public class RemoteConfig {
    /**
     * Name of the file under filesDir/autopilot where saveConfigAsync persists lastConfig and
     * where initialize reads it back.
     */
    private final static String LAST_CONFIG_FILENAME = "last_config.json";

    /**
     * Asset name passed to initialize; getBaseUrl also compares it with the autotest file name to
     * choose the test server.
     */
    private String configFileName;
    private Context context;
    private ConfigDownloader configDownloader;
    /**
     * Stays empty until initialize builds the path, so saveConfigAsync must not run before then.
     */
    private String lastConfigPath = "";
    /**
     * Parsed bundled config; it supplies topics for the upgrade, the app event lists, language
     * flags and the local testsets.
     */
    private com.google.gson.JsonObject assetConfig;
    /**
     * Held while the upgrade methods and applyRemoteConfig copy lastConfig, edit the copy and
     * reassign it, so that two such writers do not interleave.
     */
    private final Object lock = new Object();
    /**
     * Maps each declared string field to an object of option name to option key; a field missing
     * here is rejected by setStringProperty, and an empty option object accepts any value without
     * a log.
     */
    private final com.google.gson.JsonObject stringProperties = new com.google.gson.JsonObject();
    /**
     * Same layout as stringProperties, but option names are stored as double strings such as
     * "3.0", so setNumberProperty can match String.valueOf(value).
     */
    private final com.google.gson.JsonObject numberProperties = new com.google.gson.JsonObject();
    /**
     * Each boolean field maps to an empty object; only the presence of the field is checked.
     */
    private final com.google.gson.JsonObject booleanProperties = new com.google.gson.JsonObject();

    /**
     * Set to true by every broadcastFetchFinished call, whether the fetch succeeded or failed, and
     * cleared by resetFetchState.
     */
    private boolean configFetchFinished;
    /**
     * Makes sure that only the first online fetch before user init takes the 30 s delayed path.
     */
    private boolean delayedRefreshScheduled;

    /**
     * Volatile because it is reassigned inside runnables posted to EventConfigHandler and read by
     * public getters from other threads.
     */
    private volatile com.google.gson.JsonObject lastConfig = new com.google.gson.JsonObject();
    /**
     * Loaded lazily from prefs by getCaseIdMapping; null means not loaded yet.
     */
    private com.google.gson.JsonObject caseIdMapping = null;

    /**
     * Copied in initialize from app_meta.is_support_languages in the asset config.
     */
    private boolean languageSupported = false;

    /**
     * Built lazily by isAppEvent; null means the set has not been built yet.
     */
    private Set<String> appEvents;
    /**
     * Built lazily by isOtherAppEvent; null means the set has not been built yet.
     */
    private Set<String> otherAppEvents;
    /**
     * Ids of asset topics flagged is_sp_lan, fixed for the process once initialize has run.
     */
    private Set<String> spLanguageTopicIds;
    /**
     * When this is null, getUserId falls back to the customer user id stored in prefs.
     */
    private String userId;

    /**
     * Registered by fetch while offline in session 1. The first connectivity change that finds the
     * network up in session 1 unregisters the receiver before refreshing, so later connectivity
     * broadcasts do not start another download.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.info("broadcastReceiver--------->:" + intent.getAction());

            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (SessionManager.getInstance().getSessionCount() == 1 && AppUtils.isNetworkConnected(context)) {
                        // unregisterReceiver throws when the receiver is not registered; catching
                        // that still lets the refresh below run.
                        try {
                            context.unregisterReceiver(connectivityReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        refreshRemotePilotConfig();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // static instance initialized in static inner class, as singleton pattern
    private static class RemoteConfigHolder {
        @SuppressLint("StaticFieldLeak")
        private static final RemoteConfig INSTANCE = new RemoteConfig();

        private static RemoteConfig getInstance(){
            return INSTANCE;
        }
    }

    /**
     * The holder class is only loaded, and INSTANCE only built, on the first call; JVM class
     * initialization makes that construction happen once even when several threads call at the
     * same time.
     */
    public static RemoteConfig getInstance(){
        return RemoteConfigHolder.getInstance();
    }

    /**
     * Steps run in a fixed order: read the asset and the saved config, upgrade or refresh the
     * basic info, generate local cases, then derive the property tables and language data from the
     * finished configs.
     */
    public void initialize(Context context, String configName) {
        DebugLog.info("SafeBox Log RemoteConfig initialize :" + System.currentTimeMillis());
        // A set context marks the instance as already initialized, so repeated calls do nothing.
        if (this.context != null) {
            return;
        }

        // Returns before any field is set, so a later call with a valid name can still initialize.
        if (TextUtils.isEmpty(configName)) {
            return;
        }

        this.context = context;
        configFileName = configName;
        configDownloader = new ConfigDownloader(context);

        // 获取 assets 里面的 JSON
        assetConfig = JsonUtils.loadJsonAsset(context, configFileName);

        // 获取本地的 JSON 文件
        final File dir = new File(this.context.getFilesDir() + "/autopilot");
        // The directory must exist before saveConfigAsync writes last_config.json into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        lastConfigPath = this.context.getFilesDir() + "/autopilot/" + LAST_CONFIG_FILENAME;
        // When readJsonFile yields null, lastConfig starts as an empty object, so the has() checks
        // further down still work.
        lastConfig = AppUtils.defaultIfNull(JsonUtils.readJsonFile(lastConfigPath), new com.google.gson.JsonObject());

        final boolean fileExists = (new File(lastConfigPath).exists());

        // Taken on first run (no saved file) or when the stored config version differs from the
        // app version; for example, stored 12 with app version 13 goes through the full upgrade.
        if (!fileExists || AutoPilotPrefs.getAutoPilotConfigVersion(context) != AppInfo.getAppVersion(context)) {
            // 判断 lastConfig.json 有没有 或者 版本发生变化
            if (DebugLog.debugEnabled) {
                final int configVersion = AutoPilotPrefs.getAutoPilotConfigVersion(context);
                final int appVersion = AppInfo.getAppVersion(context);
                DebugLog.info("ConfigVersion:" + configVersion + " AppVersion:" + appVersion + " " + lastConfigPath + " exists:" + (new File(lastConfigPath).exists()));
            }

            // ap_id, app event
            try {
                // Failures are only logged, so initialization continues with whatever lastConfig
                // holds at that point.
                upgradePilotConfigFromAsset();
            } catch (Exception e) {
                DebugLog.info("do upgrade err :" + e.getMessage());
            }

            // In release builds, local cases are generated here only on the first run; dev mode
            // skips this because it regenerates them below on every start.
            if (!AppUtils.isDevMode(context) && !fileExists) {
                generateLocalCases(assetConfig, lastConfig);
            }

            saveConfigAsync();
        } else {
            // Saved file present and version unchanged: only dev mode refreshes name, ids and
            // app_events from the asset, and topics are left as saved.
            if (AppUtils.isDevMode(context)) {
                try {
                    upgradeBasicInfoFromAsset();
                } catch (Exception e) {
                    DebugLog.info("do upgradeBasicInfoFromAsset err :" + e.getMessage());
                }
            }
        }

        // Dev mode re-runs local case selection after any upgrade on every start and saves the
        // result.
        if (AppUtils.isDevMode(context)) {
            generateLocalCases(assetConfig, lastConfig);
            saveConfigAsync();
        }

        if (DebugLog.verboseEnabled) {
            DebugLog.info("RemoteConfig.initiated:" + JsonUtils.encodeObject(lastConfig));
        }

        // Must follow the upgrade, because it reads custom_audience_properties from the final
        // lastConfig rather than from the asset.
        applyCustomAudienceProperties();

        // Both values come from assetConfig, so remote responses do not change them.
        languageSupported = checkLanguageSupport(assetConfig);
        spLanguageTopicIds = collectSpLanguageTopicIds(assetConfig);

        if (AppUtils.isDevMode(context)) {
            // Dev-only check that the files under assets match what the asset config declares.
            verifyAssetResources(context,assetConfig);
        }
    }

    /**
     * findTopic returns an empty object rather than null for an unknown id.
     */
    public com.google.gson.JsonObject getAssetTopic(String topicId) {
        return findTopic(assetConfig, topicId);
    }

    /**
     * Takes each id from the topic's own topic_id value, not from its key in the topics map.
     */
    private Set<String> collectSpLanguageTopicIds(com.google.gson.JsonObject config) {
        final com.google.gson.JsonObject configTopics = config.getAsJsonObject("topics");

        final Set<String> ids = new HashSet<>();
        if (configTopics != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> next : configTopics.entrySet()) {
                final com.google.gson.JsonObject topicObj = next.getValue().getAsJsonObject();
                if (isSpLanguage(topicObj)) {
                    ids.add(topicObj.get("topic_id").getAsString());
                }
            }
        }

        return Collections.unmodifiableSet(ids);
    }

    private boolean isSpLanguage(com.google.gson.JsonObject topicObj) {
        // The has() check makes a topic without the flag count as not language-specific.
        return topicObj.has("is_sp_lan") && topicObj.get("is_sp_lan").getAsBoolean();
    }

    /**
     * Collects the "name" of every object in the array at nodeKey. A null base or a missing array
     * gives an empty set, and an entry without a name is logged and skipped. A node of the wrong
     * JSON type logs and returns whatever was gathered before. For example,
     * [{"name":"a"},{"x":1},{"name":"b"}] gives {a, b} and one log.
     */
    private Set<String> collectNames(com.google.gson.JsonObject base, String nodeKey) {
        final HashSet<String> res = new HashSet<>();

        if (base == null) {
            return res;
        }

        try {
            final com.google.gson.JsonArray events = base.getAsJsonArray(nodeKey);
            if (events == null) {
                return res;
            }

            for (com.google.gson.JsonElement  obj : events) {
                final com.google.gson.JsonObject event = obj.getAsJsonObject();
                final com.google.gson.JsonElement name = event.get("name");
                if (name == null) {
                    DebugLog.error(context, nodeKey + " json is invalid");
                    continue;
                }

                res.add(name.getAsString());
            }
        } catch (ClassCastException | IllegalStateException e) {
            DebugLog.error(context, nodeKey + " json is invalid");
        }

        return res;
    }

    public boolean isAppEvent(String eventName) {
        // An empty result is cached as well, so the error is logged once and later calls return
        // false without re-reading the asset.
        if (appEvents == null) {
            appEvents = collectNames(assetConfig, "app_events");
            if (appEvents.isEmpty()) {
                DebugLog.error(context, "app event json is invalid");
            }
        }

        return appEvents.contains(eventName);
    }

    public boolean isOtherAppEvent(String eventName) {
        if (otherAppEvents == null) {
            otherAppEvents = collectNames(assetConfig, "other_app_events");
        }

        return otherAppEvents.contains(eventName);
    }

    /**
     * Returns the first asset topic key starting with "topic-rp" in the order Gson keeps the keys,
     * or an empty string when there is none; applyRemoteConfig uses it to reset a prefs flag.
     */
    public String getRpTopicId() {
        if (assetConfig.has("topics")) {
            final com.google.gson.JsonObject allTopics = assetConfig.getAsJsonObject("topics");
            for (String topicId : allTopics.keySet()) {
                if (topicId.startsWith("topic-rp")) {
                    return topicId;
                }
            }
        }
        return "";
    }

    public boolean containsSpLanguageTopic(String topicId) {
        // spLanguageTopicIds is only set in initialize, so this relies on initialize having run.
        return spLanguageTopicIds.contains(topicId);
    }

    public void preloadTopic(String topicId) {
        // Posted to EventConfigHandler's handler so the preload runs on the same thread as the
        // config updates queued there, after any that are already waiting.
        EventConfigHandler.getHandler().post(new PreloadTopicTask(this, topicId));
    }

    public boolean isConfigFetchFinished() {
        return configFetchFinished;
    }

    public boolean isLanguageSupported() {
        return languageSupported;
    }

    /**
     * Reads one snapshot of lastConfig and gathers case_id from life_time and local_life_time
     * topics. It returns an empty array when topics is missing or is not an object.
     */
    public com.google.gson.JsonArray getLifeTimeCaseIds() {
        final com.google.gson.JsonArray userCaseList = new com.google.gson.JsonArray();

        final com.google.gson.JsonElement topics = lastConfig.get("topics");

        if (!(topics instanceof com.google.gson.JsonObject)) {
            return userCaseList;
        }

        final com.google.gson.JsonObject topicObjs = topics.getAsJsonObject();
        if (topicObjs == null) {
            return userCaseList;
        }

        for (Map.Entry<String, com.google.gson.JsonElement> next : topicObjs.entrySet()) {
            final com.google.gson.JsonObject topicObject = next.getValue().getAsJsonObject();
            if (topicObject.has("topic_type")) {
                final String topicType = topicObject.get("topic_type").getAsString();
                if ((TextUtils.equals("life_time", topicType)
                        || TextUtils.equals("local_life_time", topicType))
                        && topicObject.has("case_id")) {
                    userCaseList.add(topicObject.get("case_id"));
                }
            }
        }

        return userCaseList;
    }

    /**
     * The flag is cleared right away on the caller's thread. The cancel only runs later, once the
     * posted runnable reaches EventConfigHandler's handler.
     */
    public void resetFetchState() {
        EventConfigHandler.getHandler().post(new Runnable() {

            @Override
            public void run() {
                // configDownloader is null until initialize has run.
                if (configDownloader != null) {
                    configDownloader.cancel();
                }
            }
        });
        configFetchFinished = false;
    }

    /**
     * Online: the first call schedules a download delayed by 30 s, but only while the user init is
     * not complete. Once it is marked complete, or after that one delay has been scheduled, each
     * call posts an immediate refresh. Offline: only session 1 waits for connectivity, and every
     * offline call logs the failure.
     */
    public void fetch() {
        if (DebugLog.debugEnabled) {
            DebugLog.info("isNetworkConnected:" + AppUtils.isNetworkConnected(context));
        }

        if (AppUtils.isNetworkConnected(context)) {

            if (!AutoPilotPrefs.isUserInitComplete(context) && (!delayedRefreshScheduled)) {
                refreshRemotePilotConfigDelayed();
                delayedRefreshScheduled = true;
            } else {
                // new Handler() binds to the calling thread's Looper, so that thread needs one;
                // the refresh is deferred to a later pass of that loop and then posted on to
                // EventConfigHandler.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        refreshRemotePilotConfig();
                    }
                });
            }

        } else {
            // The receiver is only registered in the first session; it checks the session count
            // again when it fires.
            if (SessionManager.getInstance().getSessionCount() == 1) {

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, intentFilter);
            }

            if (AppUtils.isDevMode(context)) {
                // A Toast has to be shown from the main looper, so it is posted there whatever
                // thread called fetch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "Autopilot config fetch failed, please check network!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            AutoPilotLogger.log("Autopilot-Fetch", "failed - network NOT connected");

        }
    }

    public void refreshRemotePilotConfig() {
        DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfig :" + System.currentTimeMillis());

        // The download itself starts on EventConfigHandler's thread, not on the caller's thread.
        EventConfigHandler.getHandler().post(new Runnable() {

            @Override
            public void run() {
                downloadRemotePilotConfig();
            }
        });
    }

    private void refreshRemotePilotConfigDelayed() {
        DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfigDelayed :" + System.currentTimeMillis());

        EventConfigHandler.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                downloadRemotePilotConfig();
            }
        }, 30 * 1000); // 30s
    }

    /**
     * Works on the result of JsonUtils.copyObject; if anything throws, or the config has no
     * topics, the caller gets an empty object.
     */
    public com.google.gson.JsonObject getTopics() {
        com.google.gson.JsonObject allTopics = new com.google.gson.JsonObject();
        try {
            final com.google.gson.JsonObject pilotJsonCopy = JsonUtils.copyObject(lastConfig);

            if (pilotJsonCopy != null && pilotJsonCopy.has("topics")) {
                allTopics = pilotJsonCopy.getAsJsonObject("topics");
            }

        } catch (Exception e) {
            DebugLog.error(context, "err:" + e.getMessage());
        }

        return allTopics;
    }

    public int getAutopilotId() {
        try {
            // Falls back to 0 when autopilot_id is missing or cannot be read as an int.
            return lastConfig.get("autopilot_id").getAsInt();
        } catch (Exception e) {
            DebugLog.error(context, "err:autopilot_id " + e.getMessage());
        }

        return 0;
    }

    //提交地址
    public String getSubmitUrl(Context context) {
        // The base URL from getBaseUrl ends with "/", so the action name is appended directly.
        String submitUrl = getBaseUrl(context) + "submit";
        return submitUrl;
    }

    //获取地址
    public String getRequestUrl(Context context) {
        String requestUrl = getBaseUrl(context) + "get";
        return requestUrl;
    }

    //根据是否开发模式获取url
    private String getBaseUrl(Context context) {
        // Release builds use ServerUrls' base plus "/autopilot/v4/". In dev mode the autotest
        // config file selects a fixed test server; otherwise console_url from lastConfig is used,
        // with a default console when it is missing. For example, console_url C gives C +
        // "/api/v3/test/get" from getRequestUrl.
        String baseUrl;
        if (AppUtils.isDevMode(context)) {
            //测试配置文件
            if (TextUtils.equals(configFileName, "dev_console_autotest.json")) {
                baseUrl = "https://dev-ap-console.example/api/v3/test/";
            } else {
                if (!lastConfig.has("console_url")) {
                    baseUrl = "https://ap-console.example/api/v3/test/";
                } else {
                    baseUrl = lastConfig.get("console_url").getAsString()+"/api/v3/test/";
                }
            }

        } else {
            baseUrl = ServerUrls.getBaseUrl() + "/autopilot/v4/";
        }
        return baseUrl;
    }

    /**
     * The key must have been declared as a string field by applyCustomAudienceProperties, or the
     * call is logged and ignored. A value outside a non-empty option list is only logged and is
     * still saved; for example, options {"male":"1"} with value "other" logs and stores "other".
     */
    public void setStringProperty(String key, String value) {
        if (!stringProperties.has(key)) {
            DebugLog.error(context, "StringProperty '" + key + "' is not found");
            return;
        }

        final com.google.gson.JsonObject opt = stringProperties.getAsJsonObject(key);
        if (opt.size() > 0 && !opt.has(value)) {
            DebugLog.error(context, "StringProperty '" + key + "': value '" + value + "' is not found");
        }

        // Read-modify-write of the whole audience object in prefs; two callers running at once
        // could each overwrite the other's key.
        final com.google.gson.JsonObject userProp = AutoPilotPrefs.getAudienceProperty(context);
        userProp.addProperty(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProp);
    }

    public void setNumberProperty(String key, double value) {
        if (!numberProperties.has(key)) {
            DebugLog.error(context, "NumberProperty '" + key + "' is not found");
            return;
        }

        final com.google.gson.JsonObject opt = numberProperties.getAsJsonObject(key);
        // Option names were stored as double strings, so an int-valued name 3 becomes "3.0", which
        // String.valueOf(3.0) matches.
        if (opt.size() > 0 && !opt.has(String.valueOf(value))) {
            DebugLog.error(context, "NumberProperty '" + key + "': value '" + value + "' is not found");
        }

        final com.google.gson.JsonObject userProfile = AutoPilotPrefs.getAudienceProperty(context);
        userProfile.addProperty(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProfile);
    }

    /**
     * Only the field's declaration is checked, because boolean fields carry no option list.
     */
    public void setBooleanProperty(String key, boolean value) {
        if (!booleanProperties.has(key)) {
            DebugLog.error(context, "BooleanProperty '" + key + "' is not found");
            return;
        }

        final com.google.gson.JsonObject userProfile = AutoPilotPrefs.getAudienceProperty(context);
        userProfile.addProperty(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProfile);
    }

    // 清除 one_day 类型 topic 的 case id 并保存
    public void clearOneDayCaseIds() {
        // Runs on EventConfigHandler's thread. It edits a copy, drops case_id from one_day topics,
        // and reassigns lastConfig only after the loop finishes; any exception is swallowed
        // without reassigning or saving.
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lastConfig == null) {
                        return;
                    }

                    final com.google.gson.JsonObject pilotJson = JsonUtils.copyObject(lastConfig);
                    final com.google.gson.JsonObject topics = pilotJson.getAsJsonObject("topics");
                    if (topics == null) {
                        return;
                    }

                    for (Map.Entry<String, com.google.gson.JsonElement> entry : topics.entrySet()) {
                        final com.google.gson.JsonObject topic = entry.getValue().getAsJsonObject();
                        if ("one_day".equals(JsonUtils.getStringValue(topic, "topic_type")) && topic.has("case_id")) {
                            topic.remove("case_id");
                        }
                    }

                    lastConfig = pilotJson;
                    // saveConfigAsync posts to the same handler, so the write runs after this
                    // runnable returns and sees the new lastConfig.
                    saveConfigAsync();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns an empty object for an unknown id, so callers such as PreloadTopicTask can read from
     * it without a null check.
     */
    public com.google.gson.JsonObject getRemoteTopic(String topicId) {
        return findTopic(lastConfig, topicId);
    }

    /**
     * Returns an empty string when json_id is absent or cannot be read.
     */
    public String getJsonId() {
        try {
            if (lastConfig.has("json_id")) {
                return lastConfig.get("json_id").getAsString();
            }
        } catch (Exception e) {
            DebugLog.error(context, "err:json_id " + e.getMessage());
        }

        return "";
    }

    /**
     * Looks the topic up in the given config's topics object. A missing id gives null, and a
     * topics node or entry of the wrong JSON type throws and is ignored; both cases end in a new
     * empty object, so the result is not null.
     */
    private com.google.gson.JsonObject findTopic(com.google.gson.JsonObject config, String topicId) {
        com.google.gson.JsonObject result = null;
        if (config.has("topics")) {
            try {
                result = config.getAsJsonObject("topics").getAsJsonObject(topicId);
            } catch (Exception e) {
                // OK
            }
        }

        if (result == null) {
            result = new com.google.gson.JsonObject();
        }

        return result;
    }

    private void reportMissingNode(String nodeKey) {
        DebugLog.error(context, "err: Node '" + nodeKey + "' is missing, please update the SDK config file.");
    }

    /**
     * Returns false unless app_meta.is_support_languages is present; when present, its boolean
     * value is returned.
     */
    private boolean checkLanguageSupport(com.google.gson.JsonObject config) {
        // app_meta.is_support_languages
        if (config.has("app_meta")) {
            final com.google.gson.JsonObject appMeta = config.get("app_meta").getAsJsonObject();
            if (appMeta.has("is_support_languages")) {
                return appMeta.get("is_support_languages").getAsBoolean();
            }
        }

        return false;
    }

    /**
     * Maps a case id from before the first successful fetch to the id the server replaced it with;
     * returns null when no mapping exists.
     */
    public String getMappedCaseId(String caseId) {
        final com.google.gson.JsonElement element = getCaseIdMapping().get(caseId);
        return (element == null) ? null : element.getAsString();
    }

    /**
     * Writes both memory and prefs, so getMappedCaseId sees the new mapping now and after a
     * restart.
     */
    private void setCaseIdMapping(com.google.gson.JsonObject localTopicCaseIDMapping) {
        caseIdMapping = localTopicCaseIDMapping;
        AutoPilotPrefs.saveLocalLifeTimeTopicCaseRule(context, caseIdMapping);
    }

    /**
     * Loads from prefs on the first call and reuses the in-memory object after that.
     */
    private com.google.gson.JsonObject getCaseIdMapping() {
        if (caseIdMapping == null) {
            caseIdMapping = AutoPilotPrefs.getLocalLifeTimeTopicCaseRule(context);
        }

        return caseIdMapping;
    }

    /**
     * Used in dev mode when the version is unchanged. It overwrites autopilot_name, autopilot_id,
     * json_id and app_events from the asset and leaves the saved topics and case ids alone.
     */
    private void upgradeBasicInfoFromAsset() {

        DebugLog.debug("upgradeBasicInfoFromAsset !!!");

        // Falls back to the full topic rebuild when there is no config to patch.
        if (lastConfig == null) {
            upgradePilotConfigFromAsset();
            return;
        }

        synchronized (lock) {
            final com.google.gson.JsonObject pilotJsonCopy = JsonUtils.copyObject(lastConfig);

            // autopilot_name
            if (assetConfig.has("autopilot_name")) {
                pilotJsonCopy.add("autopilot_name", assetConfig.get("autopilot_name"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.get("autopilot_name").getAsString(), assetConfig.get("autopilot_name").getAsString())) {
                        String str1 = "Last autopilot_name:" + pilotJsonCopy.get("autopilot_name");
                        String str2 = " but default autopilot_name:" + assetConfig.get("autopilot_name");
                        DebugLog.info(str1 + str2);
                    }
                }
            }

            // autopilot_id
            if (assetConfig.has("autopilot_id")) {
                pilotJsonCopy.add("autopilot_id", assetConfig.get("autopilot_id"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.get("autopilot_id").getAsString(), assetConfig.get("autopilot_id").getAsString())) {
                        String str1 = "Last autopilot_id:" + pilotJsonCopy.get("autopilot_id");
                        String str2 = " but default autopilot_id:" + assetConfig.get("autopilot_id");
                        DebugLog.info(str1 + str2);
                    }
                }
            } else {
                DebugLog.error(context, "libAutoPilot-ConfigFile invalid: no KEY_AUTOPILOT_ID");
            }

            // json_id
            if (assetConfig.has("json_id")) {
                pilotJsonCopy.add("json_id", assetConfig.get("json_id"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.get("json_id").getAsString(), assetConfig.get("json_id").getAsString())) {
                        String str1 = "Last json_id:" + pilotJsonCopy.get("json_id");
                        String str2 = " but default json_id:" + assetConfig.get("json_id");
                        DebugLog.info(str1 + str2);
                    }
                }
            }

            // app_events
            pilotJsonCopy.add("app_events", assetConfig.getAsJsonArray("app_events"));

            // A single reference assignment, so readers see either the old config or the finished
            // copy.
            lastConfig = pilotJsonCopy;

        }

        DebugLog.debug("upgradeBasicInfoFromAsset succeed!");

        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr upgradeBasicInfoFromAsset:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * Rebuilds topics from the asset while keeping the saved state of topics both configs contain.
     * Topics that exist only in the saved config are dropped and their resource directories
     * deleted. New topics, and language-specific topics when languages are supported, take the
     * asset version. Shared topics keep their saved fields and gain any asset events or variations
     * they lack; for example, saved variations {A} and asset {A, B} become {A saved, B from
     * asset}.
     */
    private void upgradePilotConfigFromAsset() {

        DebugLog.debug("do upgrade !!!");

        synchronized (lock) {
            final com.google.gson.JsonObject pilotJsonCopy = JsonUtils.copyObject(lastConfig);

            // key node
            for (String key : Arrays.asList("autopilot_name", "autopilot_id", "json_id")) {
                if (assetConfig.has(key)) {
                    pilotJsonCopy.add(key, assetConfig.get(key));

                    if (AppUtils.isDevMode(context)) {

                        if (!TextUtils.equals(pilotJsonCopy.get(key).getAsString(), assetConfig.get(key).getAsString())) {
                            String str1 = "Last " + key + ":" + pilotJsonCopy.get(key);
                            String str2 = " but default " + key + ":" + assetConfig.get(key);
                            DebugLog.info(str1 + str2);
                        }
                    }
                } else {
                    reportMissingNode(key);
                }
            }

            // custom_audience_properties
            if (assetConfig.has("custom_audience_properties")) {
                pilotJsonCopy.add("custom_audience_properties", assetConfig.get("custom_audience_properties"));
            }

            // console_url
            if (AppUtils.isDevMode(context) && assetConfig.has("console_url")) {
                pilotJsonCopy.add("console_url", assetConfig.get("console_url"));
            }

            com.google.gson.JsonObject assetConfigTopics = assetConfig.getAsJsonObject("topics");
            if (assetConfigTopics == null) {
                // 缺少 topics 节点
                reportMissingNode("topics");
                assetConfigTopics = new com.google.gson.JsonObject();
            }

            com.google.gson.JsonObject lastTopics = pilotJsonCopy.getAsJsonObject("topics");
            if (lastTopics == null) {
                lastTopics = new com.google.gson.JsonObject();
            }

            // Here the asset topics act as the reference, so the resource directory of every saved
            // topic absent from the asset is deleted before the rebuild.
            clearRemovedTopics(assetConfigTopics, lastTopics);

            /**
             * 把 assetConfigTopics 赋给 topicsJSon
             */
            final com.google.gson.JsonObject topicsJSon = new com.google.gson.JsonObject();

            // 检查语言是否支持
            final boolean isSupportLanguage = checkLanguageSupport(assetConfig);

            for (Map.Entry<String, com.google.gson.JsonElement> entry : assetConfigTopics.entrySet()) {
                final String topicId = entry.getKey();
                final com.google.gson.JsonObject topicInAsset = entry.getValue().getAsJsonObject();
                // 对比每个topics是否存在，如果不已存在，则使用new
                if (!lastTopics.has(topicId) ||
                        (isSupportLanguage && isSpLanguage(topicInAsset))) { // 在lastConfig中不存在该topic || 需要按语言处理的topic
                    topicsJSon.add(topicId, topicInAsset);
                } else {

                    // lastConfig 中已存在该 topic：把 asset 中新增的事件和 variation 合并进去
                    try {
                        final com.google.gson.JsonObject topicObject = lastTopics.get(topicId).getAsJsonObject();

                        if (topicInAsset.has("events")) {
                            final com.google.gson.JsonArray assetEvents = topicInAsset.get("events").getAsJsonArray();
                            final com.google.gson.JsonArray pilotJsonCopyEvents = topicObject.get("events").getAsJsonArray();
                            if (assetEvents != null) {
                                Iterator<com.google.gson.JsonElement> itor = assetEvents.iterator();
                                while (itor.hasNext()) {
                                    com.google.gson.JsonElement event = itor.next();
                                    // Gson compares elements structurally, so an asset event that
                                    // differs from a saved one in any field is appended as a
                                    // separate entry.
                                    if (!pilotJsonCopyEvents.contains(event)) {
                                        pilotJsonCopyEvents.add(event);
                                    }
                                }
                            }
                        }

                        //variations
                        if (topicInAsset.has("variations")) {
                            final com.google.gson.JsonObject assetVariations = topicInAsset.get("variations").getAsJsonObject();
                            final com.google.gson.JsonObject remoteJsonVariations = topicObject.get("variations").getAsJsonObject();
                            if (assetVariations != null) {
                                for (Map.Entry<String, com.google.gson.JsonElement> variation : assetVariations.entrySet()) {
                                    // Saved variations win on a key clash; only keys new to the
                                    // asset are added.
                                    if (!remoteJsonVariations.has(variation.getKey())) {
                                        remoteJsonVariations.add(variation.getKey(), variation.getValue());
                                    }
                                }
                            }
                        }

                        topicsJSon.add(topicId, topicObject);

                    } catch (Exception e) {
                        // On any error in this merge the topic is never added to topicsJSon, so it
                        // is dropped from the rebuilt config.
                        DebugLog.error(context, "err: update topic '" + topicId + "' fail : " + e.getMessage() + ", please update the SDK config file.");
                    }

                }
            }

            // 把 topicsJSon 赋给 pilotJsonCopy.topics
            pilotJsonCopy.add("topics", topicsJSon);

            // app_events
            pilotJsonCopy.add("app_events", assetConfig.getAsJsonArray("app_events"));

            // The rebuilt topics fully replace the old ones in one assignment.
            lastConfig = pilotJsonCopy;

        }

        DebugLog.debug("upgrade succeed!");

        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr upgradePilotConfigFromAsset:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * Turns each custom_audience_properties entry into an option table keyed by its field.
     * "string" maps option name to key, "number" maps the name as a double string to an int key
     * (bad entries are logged and skipped), and "boolean" stores an empty object. Other content
     * types are ignored, and a repeated field replaces the earlier table. For example, number
     * select_value [{"name":3,"key":1}] gives {"3.0":1}.
     */
    private void applyCustomAudienceProperties() {
        if (!lastConfig.has("custom_audience_properties")) {
            return;
        }

        final com.google.gson.JsonArray customProps = lastConfig.getAsJsonArray("custom_audience_properties");
        for (int j = 0; j < customProps.size(); ++j) {
            final com.google.gson.JsonObject aiCustomProp = customProps.get(j).getAsJsonObject();

            com.google.gson.JsonArray selectValueArray = aiCustomProp.getAsJsonArray("select_value");
            if (selectValueArray == null) {
                selectValueArray = new com.google.gson.JsonArray();
            }

            if (aiCustomProp.get("content_type").getAsString().equals("string")) {

                final com.google.gson.JsonObject optionsPairs = new com.google.gson.JsonObject();
                for (int i = 0; i < selectValueArray.size(); ++i) {
                    final com.google.gson.JsonObject cp = selectValueArray.get(i).getAsJsonObject();
                    optionsPairs.addProperty(cp.get("name").getAsString(), cp.get("key").getAsString());
                }
                stringProperties.add(aiCustomProp.get("field").getAsString(), optionsPairs);

            } else if (aiCustomProp.get("content_type").getAsString().equals("number")) {

                final com.google.gson.JsonObject optionsPairs = new com.google.gson.JsonObject();
                for (int i = 0; i < selectValueArray.size(); ++i) {
                    final com.google.gson.JsonObject cp = selectValueArray.get(i).getAsJsonObject();

                    try {
                        // Concatenation gives the double's string form, such as "3.0", which is
                        // the form setNumberProperty looks up.
                        String key = "" + cp.get("name").getAsDouble();
                        int value = cp.get("key").getAsInt();

                        optionsPairs.addProperty(key, value);
                    } catch (Exception e) {
                        DebugLog.error(context, "select_value " + cp.get("name") + "in RemoteJsonConfig custom_audience_properties format is wrong");
                    }

                }
                numberProperties.add(aiCustomProp.get("field").getAsString(), optionsPairs);

            } else if (aiCustomProp.get("content_type").getAsString().equals("boolean")) {

                final com.google.gson.JsonObject value = new com.google.gson.JsonObject();
                booleanProperties.add(aiCustomProp.get("field").getAsString(), value);

            }
        }
    }

    /**
     * Dev-only check of every topic's variation resources that are stored in the app assets. A
     * file that cannot be opened or whose MD5 differs from a non-empty configured checksum is
     * logged, and the filter returns true for it.
     */
    private void verifyAssetResources(final Context context, com.google.gson.JsonObject configInAsset) {

        final com.google.gson.JsonObject assetAllTopicsObject = configInAsset.getAsJsonObject("topics");
        if (assetAllTopicsObject == null) {
            return;
        }

        for (Map.Entry<String, com.google.gson.JsonElement> next : assetAllTopicsObject.entrySet()) {

            final String topicId = next.getKey();
            final com.google.gson.JsonObject remoteJSonTopicObject = next.getValue().getAsJsonObject();

            ResourceSelector.scanVariations(remoteJSonTopicObject, new ResourceSelector.ResourceFilter() {
                @Override
                public boolean accept(Resource resource) {
                    // Resources stored anywhere other than the assets are skipped.
                    if (resource.getFilePathType() != Resource.FILE_PATH_TYPE_ASSETS) {
                        return false;
                    }

                    // 文件缺失或校验和不符时返回 true
                    boolean accept = false;
                    final String fileName = ResourceManager.getInstance().getResourcePath(resource, topicId);

                    InputStream iS = null;
                    try {
                        iS = context.getAssets().open(fileName);
                        final String checkSum = resource.getChecksum();
                        // An empty checksum means the file is only checked for existence.
                        if (!TextUtils.isEmpty(checkSum) && !TextUtils.equals(Md5Util.compute(iS), checkSum)) {
                            DebugLog.error(context, "err : the checksum of file in asserts filder does not match the checksum in config, topicID: " + topicId + ", fileName: " + fileName);
                            accept = true;
                        }
                    } catch (IOException e) {
                        DebugLog.error(context, "err :  file is not found in assets folder, " + "topicID: " + topicId + " fileName: " + fileName);
                        accept = true;
                    } finally {
                        // The stream is closed in finally so it is released on both the success
                        // and the failure paths.
                        if (iS != null) {
                            try {
                                iS.close();
                            } catch (IOException e) {
                                //
                            }
                        }
                    }

                    return accept;
                }
            });
        }
    }

    /**
     * Order inside onResult matters. applyRemoteConfig runs first, so getRemoteTopic below sees
     * the merged topics. initComplete is read before markUserInitComplete, so the first successful
     * fetch both sends USER_INIT_COMPLETE and logs get_remote_config. Any exception skips the
     * rest, including the finished broadcast. A null response sends no broadcast at all.
     */
    private void downloadRemotePilotConfig() {
        DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfig start download :" + System.currentTimeMillis());
        // configDownloader is created in initialize, so this needs initialize to have run.
        configDownloader.start(new ConfigDownloader.DownloadCallback() {

            @Override
            public void onResult(com.google.gson.JsonObject remoteConfig) {
                DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfig download finish:" + System.currentTimeMillis());
                DebugLog.debug("ConfigMgr.downloadTask.onSucceeded, SessionId:" + SessionManager.getInstance().getSessionCount());

                if (remoteConfig != null) {
                    try {
                        // The request day is saved before merging, so it is recorded even if the
                        // merge throws.
                        AutoPilotPrefs.saveLastRequestDay(context);

                        applyRemoteConfig(remoteConfig);

                        // Read after the merge; applyRemoteConfig reads the same flag itself to
                        // decide whether to record case id mappings.
                        final boolean initComplete = AutoPilotPrefs.isUserInitComplete(context);

                        // 每次拉取 config 后会刷新 session duration。
                        if (remoteConfig.has("session_duration")) {
                            AutoPilotPrefs.setSessionDuration(context, remoteConfig.get("session_duration").getAsInt());
                        }

                        // The sampling choice is made once: only when prefs hold none yet and the
                        // response has a ratio.
                        if (AutoPilotPrefs.getSampleUser(context) == null && remoteConfig.has("sample_ratio")) {
                            // 抽样
                            double ratio = remoteConfig.get("sample_ratio").getAsFloat();
                            final boolean isSampleUser = AppUtils.isSampled(ratio);
                            AutoPilotPrefs.saveSampleUser(context, isSampleUser);
                        }

                        // Ids come from the response, not the merged config, so topics that are
                        // only stored locally are not broadcast.
                        final List<String> topicIds = getTopicIds(remoteConfig);

                        if (!initComplete) {
                            // 在任何时候首次拉取，都认为是 userInit 事件
                            AutoPilotPrefs.markUserInitComplete(context);
                            DebugLog.event("ACTION_USER_INIT_COMPLETE");

                            try {
                                DebugLog.info("SafeBox Log ConfigDownloadTask" + " callBackOnSucceed ACTION_USER_INIT_COMPLETE :" + System.currentTimeMillis());
                                final Intent intent = new Intent("net.vallara.autopilot.USER_INIT_COMPLETE");
                                intent.setPackage(context.getPackageName());
                                AppUtils.sendBroadcast(context, intent);
                                DebugLog.debug("ConfigMgr.sendBroadcast:--------------->" + "ACTION_USER_INIT_COMPLETE" + " thread:" + Thread.currentThread().getName());
                            } catch (Exception e) {
                                DebugLog.info("ConfigMgr.exception:" + e.getMessage());
                            }

                        }

                        // installDay 当天拉到 life_time 类型的 Topic，或首次拉取成功时，记录 get_remote_config 事件
                        if ((AutoPilotPrefs.isInstallDayToday(context) && containsLifeTimeTopic(topicIds)) || !initComplete) {
                            final double elapsedSeconds = AutoPilotPrefs.getInstallDayElapsedSeconds(context);

                            EventManager.getInstance().logEventWithValue(context, "get_remote_config", Double.valueOf(elapsedSeconds));
                        }

                        // 根据Topic的资源状态选择广播
                        final List<String> topicsWithRes = new ArrayList<>();
                        final List<String> topicsNoRes = new ArrayList<>();
                        if (topicIds != null) {
                            for (String topicId : topicIds) {
                                // Topics whose resources are all cached are reported as finished
                                // now; the rest are sent for preloading and reported later, per
                                // topic, by PreloadDoneTask.
                                if (TopicInfo.isAllResourcesCached(getRemoteTopic(topicId))) {
                                    topicsWithRes.add(topicId);
                                } else {
                                    topicsNoRes.add(topicId);
                                }
                            }
                        }

                        // The preload broadcast goes out before the finished broadcast.
                        broadcastPreloadTopics(topicsNoRes); //加入队列预加载

                        broadcastFetchFinished(topicsWithRes, true);

                    } catch (Exception e) { // OK
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed fetch still sends a finished broadcast, with no topics and a false
                // result.
                DebugLog.info("ConfigMgr.onFailed:" + error + " SessionId:" + SessionManager.getInstance().getSessionCount());

                if (AppUtils.isDevMode(context)) {
                    Toast.makeText(context, "Autopilot config fetch failed,  please see the log with tag \"Autopilot\" for detail.", Toast.LENGTH_SHORT).show();
                }

                broadcastFetchFinished(new ArrayList<String>(), false);
            }

            // Checks the merged topic's type, so the life_time test uses the local config and not
            // the response.
            private boolean containsLifeTimeTopic(List<String> topicIds) {
                for (String topicId : topicIds) {
                    final com.google.gson.JsonObject topic = getRemoteTopic(topicId);
                    if (topic.has("topic_type")) {
                        final String topicType = topic.get("topic_type").getAsString();
                        if (TextUtils.equals("life_time", topicType)) {
                            return true;
                        }
                    }
                }

                return false;
            }

            // Keys in the order of the response's topics object; empty when the response has no
            // topics.
            private List<String> getTopicIds(com.google.gson.JsonObject newConfig) {
                final List<String> topicIds = new ArrayList<>();

                if (newConfig.has("topics")) {
                    final com.google.gson.JsonObject allTopics = newConfig.getAsJsonObject("topics");
                    if (allTopics != null) {
                        for (Map.Entry<String, com.google.gson.JsonElement> topicEntry : allTopics.entrySet()) {
                            topicIds.add(topicEntry.getKey());
                        }
                    }
                }

                return topicIds;
            }

        });
    }

    /**
     * An empty list sends nothing. Otherwise the ids go out as a String array in a broadcast
     * limited to this app's package.
     */
    private void broadcastPreloadTopics(List<String> topicIds) {
        if (topicIds.size() == 0) {
            return;
        }

        try {
            final Intent intent = new Intent("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", topicIds.toArray(new String[0]));
            AppUtils.sendBroadcast(context, intent);
        } catch (Exception e) {
            AutoPilotLogger.logMessage("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * Package-private so PreloadDoneTask can call it. The flag is set before the intent is built,
     * so receivers that check isConfigFetchFinished see true, and it stays set even if sending
     * throws.
     */
    void broadcastFetchFinished(List<String> topicIds, boolean result) {
        try {
            configFetchFinished = true;
            final Intent intent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", topicIds.toArray(new String[0]));
            intent.putExtra("EXTRA_RESULT", result);
            AppUtils.sendBroadcast(context, intent);
            DebugLog.debug("RemoteConfig.sendBroadcast:--------------->ACTION_CONFIG_FETCH_FINISHED thread:" + Thread.currentThread().getName());
        } catch (Exception e) {
            DebugLog.info("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * 1.更新过滤lifetime，oneday的caseid。应用完成后保存。
     * 2.将新的remote config 持久化到本地。
     */
    private synchronized void applyRemoteConfig(com.google.gson.JsonObject remoteJSon) {

        DebugLog.info("SafeBox Log RemoteConfig" + " updatePilotConfigFromRemote :" + System.currentTimeMillis());

        DebugLog.debug("do updatePilotConfigFromRemote");

        // An empty response returns without touching or saving the config.
        if (remoteJSon.isJsonNull() || remoteJSon.size() == 0) {
            return;
        }

        com.google.gson.JsonObject caseIdChanges = null;

        // 仅新用户更新case id
        boolean initComplete = AutoPilotPrefs.isUserInitComplete(context);

        if (!initComplete) {
            caseIdChanges = new com.google.gson.JsonObject();
        }

        synchronized (lock) {

            final com.google.gson.JsonObject pilotJsonCopy = JsonUtils.copyObject(lastConfig);

            // topic
            com.google.gson.JsonObject allTopicsFromRemoteJSon = remoteJSon.getAsJsonObject("topics");
            if (allTopicsFromRemoteJSon == null) {
                DebugLog.error(context, "remoteAllTopics is null.");
                allTopicsFromRemoteJSon = new com.google.gson.JsonObject();
            }

            // When the response carries the topic found by getRpTopicId, saveRtotShown is reset to
            // false.
            if (allTopicsFromRemoteJSon.has(getRpTopicId())) {
                AutoPilotPrefs.saveRtotShown(context, false);
            }

            com.google.gson.JsonObject allTopicsFromLastJSon = pilotJsonCopy.getAsJsonObject("topics");
            if (allTopicsFromLastJSon == null) {
                DebugLog.error(context, "lastAllTopics is null.");
                allTopicsFromLastJSon = new com.google.gson.JsonObject();
            }

            for (Map.Entry<String, com.google.gson.JsonElement> entry : allTopicsFromRemoteJSon.entrySet()) {
                final String key = entry.getKey();
                if (allTopicsFromLastJSon.has(key)) {
                    try {
                        final com.google.gson.JsonObject topicFromLast = allTopicsFromLastJSon.getAsJsonObject(key);
                        if (topicFromLast.has("topic_type")) {
                            final String topicType = topicFromLast.get("topic_type").getAsString();
                            // On install day, life_time and one_day topics that already have a
                            // case id are skipped, so the user keeps the case assigned earlier
                            // that day.
                            if (AutoPilotPrefs.isInstallDayToday(context)) {
                                if ((TextUtils.equals("life_time", topicType) || TextUtils.equals("one_day", topicType))) {
                                    if (topicFromLast.has("case_id")) { //已经有case id无需更新。
                                        continue;
                                    }
                                }
                            }
                        }

                        com.google.gson.JsonObject objectFromRemote = entry.getValue().getAsJsonObject();
                        copyCaseId(caseIdChanges, topicFromLast, objectFromRemote);
                        mergeTopic(topicFromLast, objectFromRemote);   //将远端的覆盖本地的配置。
                        allTopicsFromLastJSon.add(key, topicFromLast);

                    } catch (Exception e) {
                        DebugLog.error(context, "updatePilotConfigFromRemote err:" + e.getMessage()); // OK，解析错。
                    }

                }
            }

            // save
            if (caseIdChanges != null) {
                // Replaces the whole stored mapping instead of adding to it.
                setCaseIdMapping(caseIdChanges);
            }
            lastConfig = pilotJsonCopy;
        }

        // Called after the lock is released; the queued write saves whatever lastConfig holds when
        // it runs.
        saveConfigAsync();

        DebugLog.debug("updatePilotConfigFromRemote succeed.");
        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr.updatePilotConfigFromRemote:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * The runnable reads lastConfig when it runs, not when it is queued, so several queued saves
     * each write the latest config.
     */
    private void saveConfigAsync() {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.writeJsonFile(lastConfig, lastConfigPath);
                    AutoPilotLogger.log("Autopilot-Current- ", "Remote Save Success");
                } catch (Exception e) {
                    AutoPilotLogger.log("Autopilot-Current- ", "Remote Save faille");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除已移除topic的资源目录.
     */
    private void clearRemovedTopics(com.google.gson.JsonObject allTopicsFromRemoteJSon, com.google.gson.JsonObject allTopicsFromLastJSon) {
        for (Map.Entry<String, com.google.gson.JsonElement> entry : allTopicsFromLastJSon.entrySet()) {
            final String key = entry.getKey();
            if (!allTopicsFromRemoteJSon.has(key)) {
                ResourceManager.getInstance().deleteResourceDir(key);
            }
        }
    }

    /**
     * 记录旧 case id 到新 case id 的对应关系。
     */
    private void copyCaseId(com.google.gson.JsonObject userCases, com.google.gson.JsonObject topicFromLast, com.google.gson.JsonObject objectFromRemote) {
        if (userCases != null) {
            final com.google.gson.JsonElement oldCaseID = topicFromLast.get("case_id");
            final com.google.gson.JsonElement newCaseID = objectFromRemote.get("case_id");
            if (oldCaseID != null && newCaseID != null) {
                final String oldID = oldCaseID.getAsString();
                final String newID = newCaseID.getAsString();
                if (AppUtils.isNotEmpty(oldID) && AppUtils.isNotEmpty(newID)) {
                    userCases.addProperty(oldID, newID);
                }
            }
        }
    }

    /**
     * 删除topic的资源目录。
     */
    public void removeTopicCache(String topicID) {
        ResourceManager.getInstance().deleteResourceDir(topicID);
    }

    /**
     * topicObject: 本地的
     * objectFromRemote:最新的
     */
    private void mergeTopic(com.google.gson.JsonObject topicObject, com.google.gson.JsonObject objectFromRemote) {
        if (objectFromRemote.has("variations")) {

            final com.google.gson.JsonObject remoteJSonVariations = objectFromRemote.getAsJsonObject("variations");
            if (remoteJSonVariations != null && remoteJSonVariations.size() > 0) {
                com.google.gson.JsonObject pilotJSonTopicVariations = topicObject.getAsJsonObject("variations");
                if (pilotJSonTopicVariations == null) {
                    pilotJSonTopicVariations = new com.google.gson.JsonObject();
                }
                for (Map.Entry<String, com.google.gson.JsonElement> variation : remoteJSonVariations.entrySet()) {
                    pilotJSonTopicVariations.add(variation.getKey(), variation.getValue());
                }

                topicObject.add("variations", pilotJSonTopicVariations);

            } else {
                DebugLog.error(context, "remoteVariations is null, ignore ...");
            }

        }

        // When the remote side has no case_id, the local one is removed, so the topic ends up with
        // no case.
        if (objectFromRemote.has("case_id")) {
            topicObject.add("case_id", objectFromRemote.get("case_id"));
        } else {
            topicObject.remove("case_id");
        }

        for (String key : Arrays.asList("case_type", "case_lan")) {
            if (objectFromRemote.has(key)) {
                topicObject.add(key, objectFromRemote.get(key));
            }
        }

    }

    /**
     * 只生成本地的case
     */
    private void generateLocalCases(com.google.gson.JsonObject assetConfig, com.google.gson.JsonObject lastConfigCopy) {

        // Generate local cases for local_life_time topics.
        AutoPilotLogger.log("Autopilot-localCase", "Start to generate local cases");
        final com.google.gson.JsonElement localTestSets = assetConfig.getAsJsonObject("local_testsets");
        final com.google.gson.JsonObject assetConfigTopics = assetConfig.getAsJsonObject("topics");

        if (localTestSets != null && assetConfigTopics != null) {
            final com.google.gson.JsonObject deviceInfo = JsonUtils.buildDeviceInfo(context);
            deviceInfo.addProperty("ap_segment", AutoPilotPrefs.getApSegment(context));

            com.google.gson.JsonObject localCaseOrder = null;
            int sequenceId = 0;
            if (AppUtils.isDevMode(context)) {
                localCaseOrder = assetConfig.getAsJsonObject("local_testsets_order");
                // Fetched once and shared by every topic handled in this call.
                sequenceId = AutoPilotPrefs.nextLocalLifeTimeTopicCaseSequenceId(context);
            }

            if (localCaseOrder == null) {
                localCaseOrder = new com.google.gson.JsonObject();
            }

            final com.google.gson.JsonObject allTopicsFromLatestRemote = lastConfigCopy.getAsJsonObject("topics");
            for (Map.Entry<String, com.google.gson.JsonElement> next : assetConfigTopics.entrySet()) {

                final String topicId = next.getKey();

                final com.google.gson.JsonObject localTopic = next.getValue().getAsJsonObject();
                final com.google.gson.JsonElement topicType = localTopic.get("topic_type");
                // Only local_life_time topics get a local case; all other topic types are skipped.
                if (topicType == null || !TextUtils.equals(topicType.getAsString(), "local_life_time")) {
                    continue;
                }

                final com.google.gson.JsonObject jsonObj = localTestSets.getAsJsonObject().getAsJsonObject(topicId);

                // OK，跳过
                if (jsonObj == null || jsonObj.isJsonNull()) {
                    AutoPilotLogger.log("Autopilot-localCase", "Local testsets is empty for topic '" + topicId + "'");
                    continue;
                }

                com.google.gson.JsonObject localCase = null;
                if (AppUtils.isDevMode(context)) {
                    localCase = AudienceMatcher.selectCase(context, jsonObj, localCaseOrder.getAsJsonArray(topicId), sequenceId);
                } else {
                    localCase = AudienceMatcher.selectByAudience(context, deviceInfo, jsonObj);
                }

                // case generated
                if (localCase.size() > 0) {

                    if (AutoPilotLogger.isEnabled()) {
                        AutoPilotLogger.log("Autopilot-localCase", "Generate local case for topic '" + topicId + "' : \n" + JsonUtils.encodeObject(localCase));
                    }

                    final com.google.gson.JsonObject latestTopic = allTopicsFromLatestRemote.getAsJsonObject(topicId);
                    // A topic missing from the passed config receives no case.
                    if (latestTopic != null) {
                        mergeTopic(latestTopic, localCase);
                    }

                }
            }
        }
    }

    /**
     * The prefs value is not cached, so each call with a null field reads prefs again.
     */
    public String getUserId() {
        String uid = this.userId;
        if (uid == null) {
            uid = AutoPilotPrefs.getCustomerUserId(context);
        }

        return uid;
    }
}
