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
import app.autopilot.targeting.RequestError;
import app.autopilot.targeting.ResourceSelector;
import app.autopilot.targeting.ServerUrls;
import app.autopilot.targeting.TopicInfo;
import net.vallara.autopilot.core.resource.Resource;

/**
 * Process-wide holder of the autopilot config. It merges the bundled asset config, the saved
 * last_config.json and each remote fetch into lastConfig. Writers start from
 * JsonUtils.sanitizeObject(lastConfig), make their edits and then assign lastConfig once, so
 * readers only ever pick up the reference.
 */
public class RemoteConfig {
    private final static String LastConfig_FILENAME = "last_config.json";

    private String configFileName;
    private Context context;
    private ConfigDownloader configDownloader;
    private String lastConfigPath = "";
    private c.f.a.o assetConfig;
    private final Object lock = new Object();
    private final c.f.a.o stringProperties = new c.f.a.o();
    private final c.f.a.o numberProperties = new c.f.a.o();
    private final c.f.a.o booleanProperties = new c.f.a.o();

    private boolean configFetchFinished;
    private boolean delayedRefreshScheduled;

    /**
     * Volatile because it is reassigned inside runnables posted to ByteCodec's handler and read by
     * public getters from other threads.
     */
    private volatile c.f.a.o lastConfig = new c.f.a.o();
    /**
     * Loaded lazily from prefs by getCachedConfig; null means not loaded yet.
     */
    private c.f.a.o cachedConfig = null;

    private boolean languageSupported = false;

    private Set<String> appEvents;
    private Set<String> otherAppEvents;
    private Set<String> spLanguageTopicIds;
    private String userId;

    /**
     * fetch registers this receiver only in session 1 while offline. Once connected, it
     * unregisters itself and starts one refresh.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.info("broadcastReceiver--------->:" + intent.getAction());

            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // An unregister failure is only printed, so the refresh still runs.
                    if (SessionManager.getInstance().getSessionCount() == 1 && AppUtils.isNetworkConnected(context)) {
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
        /**
         * The singleton keeps the Context from initialize for the whole process, so lint's
         * static-field-leak warning is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private static final RemoteConfig INSTANCE = new RemoteConfig();

        private static RemoteConfig getInstance(){
            return INSTANCE;
        }
    }

    public static RemoteConfig getInstance(){
        return RemoteConfigHolder.getInstance();
    }

    /**
     * Sets things up only once. A second call returns at once, and so does a call with an empty
     * config name, which also leaves the object uninitialized. Every other public method relies on
     * an earlier successful call for context and assetConfig.
     */
    public void initialize(Context context, String configName) {
        DebugLog.info("SafeBox Log RemoteConfig initialize :" + System.currentTimeMillis());
        // context also serves as the "already initialized" flag. It is assigned only after the
        // name check below.
        if (this.context != null) {
            return;
        }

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
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // With a files dir of /data/x/files this gives /data/x/files/autopilot/last_config.json.
        // The directory is created above first.
        lastConfigPath = this.context.getFilesDir() + "/autopilot/" + LastConfig_FILENAME;
        // A missing or unreadable file leaves an empty object, so the merges below start from
        // something.
        lastConfig = AppUtils.defaultIfNull(JsonUtils.readJsonFile(lastConfigPath), new c.f.a.o());

        final boolean fileExit = (new File(lastConfigPath).exists());

        // The upgrade path runs when there is no saved file yet, or when the stored config version
        // differs from the app version code.
        if (!fileExit || AutoPilotPrefs.getAutoPilotConfigVersion(context) != AppInfo.getAppVersion(context)) {
            // 判断 lastConfig.json 有没有 或者 版本发生变化
            if (DebugLog.debugEnabled) {
                final int configVersion = AutoPilotPrefs.getAutoPilotConfigVersion(context);
                final int appVersion = AppInfo.getAppVersion(context);
                DebugLog.info("ConfigVersion:" + configVersion + " AppVersion:" + appVersion + " " + lastConfigPath + " exists:" + (new File(lastConfigPath).exists()));
            }

            // ap_id, app event
            try {
                upgradePilotConfigFromAsset();
            } catch (Exception e) {
                DebugLog.info("do upgrade err :" + e.getMessage());
            }

            // Outside dev mode, local cases are generated only for a brand-new file, so an app
            // upgrade keeps the ones already assigned.
            if (!AppUtils.isDevMode(context) && !fileExit) {
                generateLocalCases(assetConfig, lastConfig);
            }

            // Saving after the upgrade and local case generation means one file write holds both.
            saveConfigAsync();
        } else {
            // A dev-mode start without an upgrade refreshes only the ids and app_events. Topics
            // are left as they are.
            if (AppUtils.isDevMode(context)) {
                try {
                    upgradeBasicInfoFromAsset();
                } catch (Exception e) {
                    DebugLog.info("do upgradeBasicInfoFromAsset err :" + e.getMessage());
                }
            }
        }

        // Dev mode regenerates local cases on every launch, after either branch, and saves again.
        if (AppUtils.isDevMode(context)) {
            generateLocalCases(assetConfig, lastConfig);
            saveConfigAsync();
        }

        if (DebugLog.verboseEnabled) {
            DebugLog.info("RemoteConfig.initiated:" + JsonUtils.encodeObject(lastConfig));
        }

        // This must come after lastConfig is final for this start. The property definitions are
        // read from lastConfig, which the asset upgrade may have just replaced.
        applyCustomAudienceProperties();

        // Both of these read assetConfig, not lastConfig.
        languageSupported = checkLanguageSupport(assetConfig);
        spLanguageTopicIds = collectSpLanguageTopicIds(assetConfig);

        if (AppUtils.isDevMode(RemoteConfig.this.context)) {
            verifyAssetResources(context,assetConfig);
        }
    }

    public c.f.a.o getAssetTopic(String topicId) {
        return findTopic(assetConfig, topicId);
    }

    /**
     * Collects the topic_id value of each sp-language topic, not its map key. The set is empty
     * when there are no topics, and unmodifiable.
     */
    private Set<String> collectSpLanguageTopicIds(c.f.a.o config) {
        final c.f.a.o configTopics = config.c("topics");

        final Set<String> ids = new HashSet<>();
        if (configTopics != null) {
            for (Map.Entry<String, c.f.a.l> next : configTopics.n()) {
                final c.f.a.o topicObj = next.getValue().f();
                if (isSpLanguage(topicObj)) {
                    ids.add(topicObj.a("topic_id").i());
                }
            }
        }

        return Collections.unmodifiableSet(ids);
    }

    private boolean isSpLanguage(c.f.a.o topicObj) {
        return topicObj.d("is_sp_lan") && topicObj.a("is_sp_lan").a();
    }

    /**
     * Collects the "name" of each entry in the array under nodeKey. A null base or a missing node
     * gives an empty set. Entries without a name are logged and skipped. A malformed node ends the
     * scan and keeps the names already gathered.
     */
    private Set<String> collectNames(c.f.a.o base, String nodeKey) {
        final HashSet<String> res = new HashSet<>();

        if (base == null) {
            return res;
        }

        try {
            final c.f.a.i events = base.b(nodeKey);
            if (events == null) {
                return res;
            }

            for (c.f.a.l  obj : events) {
                final c.f.a.o event = obj.f();
                final c.f.a.l name = event.a("name");
                if (name == null) {
                    DebugLog.error(context, nodeKey + " json is invalid");
                    continue;
                }

                res.add(name.i());
            }
        } catch (ClassCastException | IllegalStateException e) {
            DebugLog.error(context, nodeKey + " json is invalid");
        }

        return res;
    }

    /**
     * Computed once from assetConfig on the first call and cached. An empty result is logged once
     * but still cached, so it is never retried.
     */
    public boolean isAppEvent(String eventName) {
        if (appEvents == null) {
            appEvents = collectNames(assetConfig, "app_events");
            if (appEvents.isEmpty()) {
                DebugLog.error(context, "app event json is invalid");
            }
        }

        return appEvents.contains(eventName);
    }

    /**
     * Cached the same way as appEvents, but an empty result is not logged.
     */
    public boolean isOtherAppEvent(String eventName) {
        if (otherAppEvents == null) {
            otherAppEvents = collectNames(assetConfig, "other_app_events");
        }

        return otherAppEvents.contains(eventName);
    }

    /**
     * Returns the first topic key starting with "topic-rp" in map order, or "" when there is none.
     */
    public String getRpTopicId() {
        if (assetConfig.d("topics")) {
            final c.f.a.o allTopics = assetConfig.c("topics");
            for (String topicId : allTopics.o()) {
                if (topicId.startsWith("topic-rp")) {
                    return topicId;
                }
            }
        }
        return "";
    }

    /**
     * spLanguageTopicIds is set in initialize. Before that, this call throws NullPointerException.
     */
    public boolean containsSpLanguageTopic(String topicId) {
        return spLanguageTopicIds.contains(topicId);
    }

    public void preloadTopic(String topicId) {
        ByteCodec.getHandler().post(new PreloadTopicTask(this, topicId));
    }

    public boolean isConfigFetchFinished() {
        return configFetchFinished;
    }

    public boolean isLanguageSupported() {
        return languageSupported;
    }

    /**
     * Builds a new array of the case_id values of life_time and local_life_time topics. Topics
     * without a case_id are skipped. The array is empty when topics is missing or not an object.
     */
    public c.f.a.i getLifeTimeCaseIds() {
        final c.f.a.i userCaseList = new c.f.a.i();

        final c.f.a.l topics = lastConfig.a("topics");

        if (!(topics instanceof c.f.a.o)) {
            return userCaseList;
        }

        final c.f.a.o topicObjs = topics.f();
        if (topicObjs == null) {
            return userCaseList;
        }

        for (Map.Entry<String, c.f.a.l> next : topicObjs.n()) {
            final c.f.a.o topicObject = next.getValue().f();
            if (topicObject.d("topic_type")) {
                final String topicType = topicObject.a("topic_type").i();
                if ((TextUtils.equals("life_time", topicType)
                        || TextUtils.equals("local_life_time", topicType))
                        && topicObject.d("case_id")) {
                    userCaseList.a(topicObject.a("case_id"));
                }
            }
        }

        return userCaseList;
    }

    /**
     * The flag is cleared right away on the caller's thread. The cancel only runs later, once the
     * posted runnable reaches ByteCodec's handler.
     */
    public void resetFetchState() {
        ByteCodec.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (configDownloader != null) {
                    configDownloader.cancel();
                }
            }
        });
        configFetchFinished = false;
    }

    /**
     * Online: the first call schedules a download delayed by 30 s, but only while isNewInitialUser
     * is false. Once that user is marked, or after that one delay has been scheduled, each call
     * posts an immediate refresh. Offline: only session 1 waits for connectivity, and every
     * offline call logs the failure.
     */
    public void fetch() {
        if (DebugLog.debugEnabled) {
            DebugLog.info("isNetworkConnected:" + AppUtils.isNetworkConnected(context));
        }

        if (AppUtils.isNetworkConnected(context)) {

            if (!AutoPilotPrefs.isNewInitialUser(context) && (!delayedRefreshScheduled)) {
                refreshRemotePilotConfigDelayed();
                delayedRefreshScheduled = true;
            } else {
                // new Handler() binds to the caller's Looper, so calling fetch from a thread
                // without a Looper throws.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        refreshRemotePilotConfig();
                    }
                });
            }

        } else {
            if (SessionManager.getInstance().getSessionCount() == 1) {

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, intentFilter);
            }

            if (AppUtils.isDevMode(context)) {
                // The main looper lets the Toast be shown whatever thread called fetch.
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

        ByteCodec.getHandler().post(new Runnable() {

            @Override
            public void run() {
                downloadRemotePilotConfig();
            }
        });
    }

    private void refreshRemotePilotConfigDelayed() {
        DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfigDelayed :" + System.currentTimeMillis());

        // 30 * 1000 = 30000 ms.
        ByteCodec.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                downloadRemotePilotConfig();
            }
        }, 30 * 1000); // 30s
    }

    /**
     * Falls back to an empty object when topics is missing or reading it throws.
     */
    public c.f.a.o getTopics() {
        c.f.a.o allTopics = new c.f.a.o();
        try {
            final c.f.a.o pilotJsonCopy = JsonUtils.sanitizeObject(lastConfig);

            if (pilotJsonCopy != null && pilotJsonCopy.d("topics")) {
                allTopics = pilotJsonCopy.c("topics");
            }

        } catch (Exception e) {
            DebugLog.error(context, "err:" + e.getMessage());
        }

        return allTopics;
    }

    /**
     * Returns 0 when autopilot_id cannot be read.
     */
    public int getAutopilotId() {
        try {
            return lastConfig.a("autopilot_id").d();
        } catch (Exception e) {
            DebugLog.error(context, "err:autopilot_id " + e.getMessage());
        }

        return 0;
    }

    //提交地址
    public String getSubmitUrl(Context context) {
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
        String baseUrl;
        if (AppUtils.isDevMode(context)) {
            //测试配置文件
            if (TextUtils.equals(configFileName, "dev_console_autotest.json")) {
                baseUrl = "https://dev-ap-console.example/api/v3/test/";
            } else {
                if (!lastConfig.d("console_url")) {
                    baseUrl = "https://ap-console.example/api/v3/test/";
                } else {
                    baseUrl = lastConfig.a("console_url").i()+"/api/v3/test/";
                }
            }

        } else {
            baseUrl = ServerUrls.getBaseUrl() + "/autopilot/v4/";
        }
        return baseUrl;
    }

    /**
     * Keys not registered by applyCustomAudienceProperties are rejected without saving. A failed
     * option check only logs, and the value is still saved to the audience properties.
     */
    public void setStringProperty(String key, String value) {
        if (!stringProperties.d(key)) {
            DebugLog.error(context, "StringProperty '" + key + "' is not found");
            return;
        }

        final c.f.a.o opt = stringProperties.c(key);
        if (opt.size() > 0 && !opt.d(value)) {
            DebugLog.error(context, "StringProperty '" + key + "': value '" + value + "' is not found");
        }

        final c.f.a.o userProp = AutoPilotPrefs.getAudienceProperty(context);
        userProp.a(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProp);
    }

    public void setNumberProperty(String key, double value) {
        if (!numberProperties.d(key)) {
            DebugLog.error(context, "NumberProperty '" + key + "' is not found");
            return;
        }

        final c.f.a.o opt = numberProperties.c(key);
        // String.valueOf(3.0) gives "3.0", so the option check uses that text form.
        if (opt.size() > 0 && !opt.d(String.valueOf(value))) {
            DebugLog.error(context, "NumberProperty '" + key + "': value '" + value + "' is not found");
        }

        final c.f.a.o userProfile = AutoPilotPrefs.getAudienceProperty(context);
        userProfile.a(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProfile);
    }

    /**
     * Booleans have no option check; their registered entry is an empty object.
     */
    public void setBooleanProperty(String key, boolean value) {
        if (!booleanProperties.d(key)) {
            DebugLog.error(context, "BooleanProperty '" + key + "' is not found");
            return;
        }

        final c.f.a.o userProfile = AutoPilotPrefs.getAudienceProperty(context);
        userProfile.a(key, value);
        AutoPilotPrefs.saveAudienceProperty(context, userProfile);
    }

    // 清除 one_day 类型 topic 的 case id 并保存
    public void clearOneDayCaseIds() {
        ByteCodec.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lastConfig == null) {
                        return;
                    }

                    final c.f.a.o pilotJson = JsonUtils.sanitizeObject(lastConfig);
                    final c.f.a.o topics = pilotJson.c("topics");
                    if (topics == null) {
                        return;
                    }

                    for (Map.Entry<String, c.f.a.l> entry : topics.n()) {
                        final c.f.a.o topic = entry.getValue().f();
                        if (topic.a("topic_type").i().equals("one_day") && topic.d("case_id")) {
                            topic.e("case_id");
                        }
                    }

                    lastConfig = pilotJson;
                    saveConfigAsync();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Never null. A missing topic comes back as an empty object.
     */
    public c.f.a.o getRemoteTopic(String topicId) {
        return findTopic(lastConfig, topicId);
    }

    public String getJsonId() {
        try {
            if (lastConfig.d("json_id")) {
                return lastConfig.a("json_id").i();
            }
        } catch (Exception e) {
            DebugLog.error(context, "err:json_id " + e.getMessage());
        }

        return "";
    }

    /**
     * Lookup errors are treated the same as a missing topic.
     */
    private c.f.a.o findTopic(c.f.a.o config, String topicId) {
        c.f.a.o result = null;
        if (config.d("topics")) {
            try {
                result = config.c("topics").c(topicId);
            } catch (Exception e) {
                // OK
            }
        }

        if (result == null) {
            result = new c.f.a.o();
        }

        return result;
    }

    private void reportMissingNode(String nodeKey) {
        DebugLog.error(context, "err: Node '" + nodeKey + "' is missing, please update the SDK config file.");
    }

    /**
     * Only app_meta.is_support_languages counts. The default is false.
     */
    private boolean checkLanguageSupport(c.f.a.o config) {
        // app_meta.is_support_languages
        if (config.d("app_meta")) {
            final c.f.a.o app_meta = config.a("app_meta").f();
            if (app_meta.d("is_support_languages")) {
                return app_meta.a("is_support_languages").a();
            }
        }

        return false;
    }

    /**
     * Reads the saved case mapping, not lastConfig. Returns null when the lookup yields nothing.
     */
    public String getStringValue(String key) {
        final c.f.a.l element = getCachedConfig().a(key);
        return (element == null) ? null : element.i();
    }

    /**
     * Writes both memory and prefs, so getStringValue sees the new mapping now and after a
     * restart.
     */
    private void setCachedConfig(c.f.a.o localTopicCaseIDMapping) {
        cachedConfig = localTopicCaseIDMapping;
        AutoPilotPrefs.saveLocalLifeTimeTopicCaseRule(context, cachedConfig);
    }

    private c.f.a.o getCachedConfig() {
        if (cachedConfig == null) {
            cachedConfig = AutoPilotPrefs.getLocalLifeTimeTopicCaseRule(context);
        }

        return cachedConfig;
    }

    /**
     * Dev-mode refresh: autopilot_name, autopilot_id, json_id and app_events are copied from the
     * asset, and topics are left as they are. It falls back to the full upgrade when lastConfig is
     * null.
     */
    private void upgradeBasicInfoFromAsset() {

        DebugLog.debug("upgradeBasicInfoFromAsset !!!");

        if (lastConfig == null) {
            upgradePilotConfigFromAsset();
            return;
        }

        synchronized (lock) {
            final c.f.a.o pilotJsonCopy = JsonUtils.sanitizeObject(lastConfig);

            // autopilot_name
            if (assetConfig.d("autopilot_name")) {
                pilotJsonCopy.a("autopilot_name", assetConfig.a("autopilot_name"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.a("autopilot_name").i(), assetConfig.a("autopilot_name").i())) {
                        String str1 = "Last autopilot_name:" + pilotJsonCopy.a("autopilot_name");
                        String str2 = " but default autopilot_name:" + assetConfig.a("autopilot_name");
                        DebugLog.info(str1 + str2);
                    }
                }
            }

            // autopilot_id
            if (assetConfig.d("autopilot_id")) {
                pilotJsonCopy.a("autopilot_id", assetConfig.a("autopilot_id"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.a("autopilot_id").i(), assetConfig.a("autopilot_id").i())) {
                        String str1 = "Last autopilot_id:" + pilotJsonCopy.a("autopilot_id");
                        String str2 = " but default autopilot_id:" + assetConfig.a("autopilot_id");
                        DebugLog.info(str1 + str2);
                    }
                }
            } else {
                DebugLog.error(context, "libAutoPilot-ConfigFile invalid: no KEY_AUTOPILOT_ID");
            }

            // json_id
            if (assetConfig.d("json_id")) {
                pilotJsonCopy.a("json_id", assetConfig.a("json_id"));
                if (AppUtils.isDevMode(context)) {
                    if (!TextUtils.equals(pilotJsonCopy.a("json_id").i(), assetConfig.a("json_id").i())) {
                        String str1 = "Last json_id:" + pilotJsonCopy.a("json_id");
                        String str2 = " but default json_id:" + assetConfig.a("json_id");
                        DebugLog.info(str1 + str2);
                    }
                }
            }

            // app_events
            pilotJsonCopy.a("app_events", assetConfig.b("app_events"));

            lastConfig = pilotJsonCopy;

        }

        DebugLog.debug("upgradeBasicInfoFromAsset succeed!");

        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr upgradeBasicInfoFromAsset:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * Full merge from the asset. autopilot_name, autopilot_id, json_id and
     * custom_audience_properties come from the asset, and in dev mode console_url does too. Topics
     * the asset no longer lists lose their resource directory and are dropped. New topics are
     * taken whole from the asset, and so are sp-language topics when the app supports languages.
     * Existing topics keep their stored state, such as case_id, and only gain the events and
     * variations the asset adds.
     */
    private void upgradePilotConfigFromAsset() {

        DebugLog.debug("do upgrade !!!");

        synchronized (lock) {
            final c.f.a.o pilotJsonCopy = JsonUtils.sanitizeObject(lastConfig);

            // key node
            for (String key : Arrays.asList("autopilot_name", "autopilot_id", "json_id")) {
                if (assetConfig.d(key)) {
                    pilotJsonCopy.a(key, assetConfig.a(key));

                    if (AppUtils.isDevMode(context)) {

                        if (!TextUtils.equals(pilotJsonCopy.a(key).i(), assetConfig.a(key).i())) {
                            String str1 = "Last " + key + ":" + pilotJsonCopy.a(key);
                            String str2 = " but default " + key + ":" + assetConfig.a(key);
                            DebugLog.info(str1 + str2);
                        }
                    }
                } else {
                    reportMissingNode(key);
                }
            }

            // custom_audience_properties
            if (assetConfig.d("custom_audience_properties")) {
                pilotJsonCopy.a("custom_audience_properties", assetConfig.a("custom_audience_properties"));
            }

            // console_url
            if (AppUtils.isDevMode(context) && assetConfig.d("console_url")) {
                pilotJsonCopy.a("console_url", assetConfig.a("console_url"));
            }

            c.f.a.o assetConfigTopics = assetConfig.c("topics");
            if (assetConfigTopics == null) {
                // 缺少 topics 节点
                reportMissingNode("topics");
                assetConfigTopics = new c.f.a.o();
            }

            c.f.a.o pilotJson1Topics = pilotJsonCopy.c("topics");
            if (pilotJson1Topics == null) {
                pilotJson1Topics = new c.f.a.o();
            }

            // This runs before topicsJSon is rebuilt. The topics themselves disappear because only
            // asset keys are copied into topicsJSon below.
            clearRemovedTopics(assetConfigTopics, pilotJson1Topics);

            /**
             * 把 assetConfigTopics 赋给 topicsJSon
             */
            final c.f.a.o topicsJSon = new c.f.a.o();

            // 检查语言是否支持
            final boolean isSupportLanguage = checkLanguageSupport(assetConfig);

            for (Map.Entry<String, c.f.a.l> entry : assetConfigTopics.n()) {
                final String topicId = entry.getKey();
                final c.f.a.o topicInAsset = entry.getValue().f();
                // 对比每个topics是否存在，如果不已存在，则使用new
                if (!pilotJson1Topics.d(topicId) ||
                        (isSupportLanguage && isSpLanguage(topicInAsset))) { // 在lastConfig中不存在该topic || 需要按语言处理的topic
                    topicsJSon.a(topicId, topicInAsset);
                } else {

                    // lastConfig 中已存在该 topic：把 asset 中新增的事件和 variation 合并进去
                    try {
                        // The merge only adds: existing events and variations are never removed or
                        // overwritten here. If anything throws, this topic is never put into
                        // topicsJSon, so it drops out of lastConfig.
                        final c.f.a.o topicObject = pilotJson1Topics.a(topicId).f();

                        if (topicInAsset.d("events")) {
                            final c.f.a.i assetEvents = topicInAsset.a("events").e();
                            final c.f.a.i pilotJsonCopyEvents = topicObject.a("events").e();
                            if (assetEvents != null) {
                                Iterator<c.f.a.l> itor = assetEvents.iterator();
                                while (itor.hasNext()) {
                                    c.f.a.l event = itor.next();
                                    if (!pilotJsonCopyEvents.b(event)) {
                                        pilotJsonCopyEvents.a(event);
                                    }
                                }
                            }
                        }

                        //variations
                        if (topicInAsset.d("variations")) {
                            final c.f.a.o assetVariations = topicInAsset.a("variations").f();
                            final c.f.a.o remoteJsonVariations = topicObject.a("variations").f();
                            if (assetVariations != null) {
                                for (Map.Entry<String, c.f.a.l> variation : assetVariations.n()) {
                                    if (!remoteJsonVariations.d(variation.getKey())) {
                                        remoteJsonVariations.a(variation.getKey(), variation.getValue());
                                    }
                                }
                            }
                        }

                        topicsJSon.a(topicId, topicObject);

                    } catch (Exception e) {
                        DebugLog.error(context, "err: update topic '" + topicId + "' fail : " + e.getMessage() + ", please update the SDK config file.");
                    }

                }
            }

            // 把 topicsJSon 赋给 pilotJsonCopy.topics
            pilotJsonCopy.a("topics", topicsJSon);

            // app_events
            pilotJsonCopy.a("app_events", assetConfig.b("app_events"));

            lastConfig = pilotJsonCopy;

        }

        DebugLog.debug("upgrade succeed!");

        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr upgradePilotConfigFromAsset:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * Registers custom property definitions from lastConfig into the three maps used by the
     * setters. For strings, option name maps to key. For numbers, name text maps to an int key,
     * and bad entries are logged and skipped. Booleans get an empty object. Any other content_type
     * is ignored.
     */
    private void applyCustomAudienceProperties() {
        if (!lastConfig.d("custom_audience_properties")) {
            return;
        }

        final c.f.a.i customProps = lastConfig.b("custom_audience_properties");
        for (int j = 0; j < customProps.size(); ++j) {
            final c.f.a.o aiCustomProp = customProps.a(j).f();

            c.f.a.i selectValueArray = aiCustomProp.b("select_value");
            if (selectValueArray == null) {
                selectValueArray = new c.f.a.i();
            }

            if (aiCustomProp.a("content_type").i().equals("string")) {

                final c.f.a.o optionsPairs = new c.f.a.o();
                for (int i = 0; i < selectValueArray.size(); ++i) {
                    final c.f.a.o cp = selectValueArray.a(i).f();
                    optionsPairs.a(cp.a("name").i(), cp.a("key").i());
                }
                stringProperties.a(aiCustomProp.a("field").i(), optionsPairs);

            } else if (aiCustomProp.a("content_type").i().equals("number")) {

                final c.f.a.o optionsPairs = new c.f.a.o();
                for (int i = 0; i < selectValueArray.size(); ++i) {
                    final c.f.a.o cp = selectValueArray.a(i).f();

                    try {
                        String key = "" + cp.a("name").b();
                        int value = cp.a("key").d();

                        optionsPairs.a(key, value);
                    } catch (Exception e) {
                        DebugLog.error(context, "select_value " + cp.a("name") + "in RemoteJsonConfig custom_audience_properties format is wrong");
                    }

                }
                numberProperties.a(aiCustomProp.a("field").i(), optionsPairs);

            } else if (aiCustomProp.a("content_type").i().equals("boolean")) {

                final c.f.a.o value = new c.f.a.o();
                booleanProperties.a(aiCustomProp.a("field").i(), value);

            }
        }
    }

    /**
     * Dev-mode check of resources with file path type 2 in asset topics. Each one is opened from
     * assets at its ResourceManager path, and a missing file or an MD5 mismatch is logged. An
     * empty checksum skips the comparison.
     */
    private void verifyAssetResources(final Context context, c.f.a.o configInAsset) {

        final c.f.a.o assetAllTopicsObject = configInAsset.c("topics");
        if (assetAllTopicsObject == null) {
            return;
        }

        for (Map.Entry<String, c.f.a.l> next : assetAllTopicsObject.n()) {

            final String topicId = next.getKey();
            final c.f.a.o remoteJSonTopicObject = next.getValue().f();

            ResourceSelector.scanVariations(remoteJSonTopicObject, new ResourceSelector.ResourceFilter() {
                @Override
                public boolean accept(Resource resource) {
                    if (resource.getFilePathType() != 2) {
                        return false;
                    }

                    // 文件缺失或校验和不符时返回 true
                    boolean accept = false;
                    final String fileName = ResourceManager.getInstance().getResourcePath(resource, topicId);

                    InputStream iS = null;
                    try {
                        iS = context.getAssets().open(fileName);
                        final String checkSum = resource.getChecksum();
                        if (!TextUtils.isEmpty(checkSum) && !TextUtils.equals(Md5Util.compute(iS), checkSum)) {
                            DebugLog.error(context, "err : the checksum of file in asserts filder does not match the checksum in config, topicID: " + topicId + ", fileName: " + fileName);
                            accept = true;
                        }
                    } catch (IOException e) {
                        DebugLog.error(context, "err :  file is not found in assets folder, " + "topicID: " + topicId + " fileName: " + fileName);
                        accept = true;
                    } finally {
                        // Closed in finally; an error on close is ignored.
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
     * Order inside onSucceeded matters. applyRemoteConfig runs first, so getRemoteTopic below sees
     * the merged topics. isNewInitUser is read before markNewInitialUser, so the first successful
     * fetch both sends USER_INIT_COMPLETE and logs get_remote_config. Any exception skips the
     * rest, including the finished broadcast. A null response sends no broadcast at all.
     */
    private void downloadRemotePilotConfig() {
        DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfig start download :" + System.currentTimeMillis());
        configDownloader.start(new ConfigDownloader.DownloadCallback() {

            @Override
            public void onSucceeded(c.f.a.o remoteConfig) {
                DebugLog.info("SafeBox Log RemoteConfig" + " refreshRemotePilotConfig download finish:" + System.currentTimeMillis());
                DebugLog.debug("ConfigMgr.downloadTask.onSucceeded, SessionId:" + SessionManager.getInstance().getSessionCount());

                if (remoteConfig != null) {
                    try {
                        AutoPilotPrefs.saveLastRequestDay(context);

                        applyRemoteConfig(remoteConfig);

                        final boolean isNewInitUser = AutoPilotPrefs.isNewInitialUser(context);

                        // 每次拉取 config 后会刷新 session duration。
                        if (remoteConfig.d("session_duration")) {
                            AutoPilotPrefs.saveSessionDuration(context, remoteConfig.a("session_duration").d());
                        }

                        // Sampling is decided only once. The first response carrying sample_ratio
                        // while nothing is stored fixes it for good.
                        if (AutoPilotPrefs.getSampleUser(context) == null && remoteConfig.d("sample_ratio")) {
                            // 抽样
                            double ratio = remoteConfig.a("sample_ratio").c();
                            final boolean isSampleUser = AppUtils.isSampled(ratio);
                            AutoPilotPrefs.saveSampleUser(context, isSampleUser);
                        }

                        final List<String> topicIds = getTopicIds(remoteConfig);

                        if (!isNewInitUser) {
                            // 在任何时候首次拉取，都认为是 userInit 事件
                            AutoPilotPrefs.markNewInitialUser(context);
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
                        if ((AutoPilotPrefs.isInstallDayToday(context) && containsLifeTimeTopic(topicIds)) || !isNewInitUser) {
                            final double elapsedSeconds = AutoPilotPrefs.getInstallDayElapsedSeconds(context);

                            AppLog.getInstance().logEvent(context, "get_remote_config", Double.valueOf(elapsedSeconds));
                        }

                        // 根据Topic的资源状态选择广播
                        final List<String> topicsWithRes = new ArrayList<>();
                        final List<String> topicsNoRes = new ArrayList<>();
                        // The topic ids come from the response. Topics with every resource cached
                        // are reported as finished now. The others go out in the preload broadcast
                        // instead.
                        if (topicIds != null) {
                            for (String topicId : topicIds) {
                                if (TopicInfo.isAllResourcesCached(getRemoteTopic(topicId))) {
                                    topicsWithRes.add(topicId);
                                } else {
                                    topicsNoRes.add(topicId);
                                }
                            }
                        }

                        broadcastPreloadTopics(topicsNoRes); //加入队列预加载

                        broadcastFetchFinished(topicsWithRes, true);

                    } catch (Exception e) { // OK
                    }
                }
            }

            @Override
            public void onFailed(RequestError error) {
                DebugLog.info("ConfigMgr.onFailed:" + error + " SessionId:" + SessionManager.getInstance().getSessionCount());

                if (AppUtils.isDevMode(context)) {
                    Toast.makeText(context, "Autopilot config fetch failed,  please see the log with tag \"Autopilot\" for detail.", Toast.LENGTH_SHORT).show();
                }

                // A failure still marks the fetch finished and sends the broadcast, with an empty
                // list and false.
                broadcastFetchFinished(new ArrayList<String>(), false);
            }

            private boolean containsLifeTimeTopic(List<String> topicIds) {
                for (String topicId : topicIds) {
                    final c.f.a.o pilotJSonTopicJSon = getRemoteTopic(topicId);
                    if (pilotJSonTopicJSon.d("topic_type")) {
                        final String topicType = pilotJSonTopicJSon.a("topic_type").i();
                        if (TextUtils.equals("life_time", topicType)) {
                            return true;
                        }
                    }
                }

                return false;
            }

            private List<String> getTopicIds(c.f.a.o newConfig) {
                final List<String> topicIds = new ArrayList<>();

                if (newConfig.d("topics")) {
                    final c.f.a.o allTopics = newConfig.c("topics");
                    if (allTopics != null) {
                        for (Map.Entry<String, c.f.a.l> topicEntry : allTopics.n()) {
                            topicIds.add(topicEntry.getKey());
                        }
                    }
                }

                return topicIds;
            }

        });
    }

    /**
     * No broadcast is sent for an empty list.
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
     * Package-private so PreloadDoneTask can call it. configFetchFinished is set before sending,
     * even if sending then fails.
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
    private synchronized void applyRemoteConfig(c.f.a.o remoteJSon) {

        DebugLog.info("SafeBox Log RemoteConfig" + " updatePilotConfigFromRemote :" + System.currentTimeMillis());

        DebugLog.debug("do updatePilotConfigFromRemote");

        if (remoteJSon.k() || remoteJSon.size() == 0) {
            return;
        }

        c.f.a.o saveLocalLifeTimeTopicCaseRule = null;

        // 仅新用户更新case id
        boolean isNewUser = AutoPilotPrefs.isNewInitialUser(context);

        if (!isNewUser) {
            saveLocalLifeTimeTopicCaseRule = new c.f.a.o();
        }

        synchronized (lock) {

            final c.f.a.o pilotJsonCopy = JsonUtils.sanitizeObject(lastConfig);

            // topic
            c.f.a.o allTopicsFromRemoteJSon = remoteJSon.c("topics");
            if (allTopicsFromRemoteJSon == null) {
                DebugLog.error(context, "remoteAllTopics is null.");
                allTopicsFromRemoteJSon = new c.f.a.o();
            }

            // getRpTopicId reads assetConfig. Whenever this response includes that topic, the
            // stored shown flag is reset to false.
            if (allTopicsFromRemoteJSon.d(getRpTopicId())) {
                AutoPilotPrefs.saveRtotShown(context, false);
            }

            c.f.a.o allTopicsFromLastJSon = pilotJsonCopy.c("topics");
            if (allTopicsFromLastJSon == null) {
                DebugLog.error(context, "lastAllTopics is null.");
                allTopicsFromLastJSon = new c.f.a.o();
            }

            for (Map.Entry<String, c.f.a.l> entry : allTopicsFromRemoteJSon.n()) {
                final String key = entry.getKey();
                if (allTopicsFromLastJSon.d(key)) {
                    try {
                        final c.f.a.o topicFromLast = allTopicsFromLastJSon.c(key);
                        if (topicFromLast.d("topic_type")) {
                            final String topicType = topicFromLast.a("topic_type").i();
                            // The install-day guard keeps the first case assigned that day; on
                            // later days a remote case_id always replaces the stored one.
                            if (AutoPilotPrefs.isInstallDayToday(context)) {
                                if ((TextUtils.equals("life_time", topicType) || TextUtils.equals("one_day", topicType))) {
                                    if (topicFromLast.d("case_id")) { //已经有case id无需更新。
                                        continue;
                                    }
                                }
                            }
                        }

                        c.f.a.o objectFromRemote = entry.getValue().f();
                        // copyCaseId must run before mergeTopic, because mergeTopic overwrites or
                        // removes case_id in topicFromLast.
                        copyCaseId(saveLocalLifeTimeTopicCaseRule, topicFromLast, objectFromRemote);
                        mergeTopic(topicFromLast, objectFromRemote);   //将远端的覆盖本地的配置。
                        allTopicsFromLastJSon.a(key, topicFromLast);

                    } catch (Exception e) {
                        DebugLog.error(context, "updatePilotConfigFromRemote err:" + e.getMessage()); // OK，解析错。
                    }

                }
            }

            // save
            if (saveLocalLifeTimeTopicCaseRule != null) {
                setCachedConfig(saveLocalLifeTimeTopicCaseRule);
            }
            // lastConfig is swapped before saveConfigAsync is called, so the posted save writes
            // the merged object.
            lastConfig = pilotJsonCopy;
        }

        saveConfigAsync();

        DebugLog.debug("updatePilotConfigFromRemote succeed.");
        if (DebugLog.verboseEnabled) {
            DebugLog.info("ConfigMgr.updatePilotConfigFromRemote:" + JsonUtils.encodeObject(lastConfig));
        }
    }

    /**
     * The save writes whatever lastConfig holds when the runnable runs, not when it was posted, so
     * several posts all write the latest state. A failure is only logged.
     */
    private void saveConfigAsync() {
        ByteCodec.getHandler().post(new Runnable() {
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
    private void clearRemovedTopics(c.f.a.o allTopicsFromRemoteJSon, c.f.a.o allTopicsFromLastJSon) {
        for (Map.Entry<String, c.f.a.l> entry : allTopicsFromLastJSon.n()) {
            final String key = entry.getKey();
            if (!allTopicsFromRemoteJSon.d(key)) {
                ResourceManager.getInstance().deleteResourceDir(key);
            }
        }
    }

    /**
     * 记录旧 case id 到新 case id 的对应关系。
     */
    private void copyCaseId(c.f.a.o userCases, c.f.a.o topicFromLast, c.f.a.o objectFromRemote) {
        if (userCases != null) {
            final c.f.a.l oldCaseID = topicFromLast.a("case_id");
            final c.f.a.l newCaseID = objectFromRemote.a("case_id");
            if (oldCaseID != null && newCaseID != null) {
                final String oldID = oldCaseID.i();
                final String newID = newCaseID.i();
                if (!AppUtils.isNotEmpty(oldID) && AppUtils.isNotEmpty(newID)) {
                    userCases.a(oldID, newID);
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
    private void mergeTopic(c.f.a.o topicObject, c.f.a.o objectFromRemote) {
        if (objectFromRemote.d("variations")) {

            final c.f.a.o remoteJSonVariations = objectFromRemote.c("variations");
            if (remoteJSonVariations != null && remoteJSonVariations.size() > 0) {
                c.f.a.o pilotJSonTopicVariations = topicObject.c("variations");
                if (pilotJSonTopicVariations == null) {
                    pilotJSonTopicVariations = new c.f.a.o();
                }
                for (Map.Entry<String, c.f.a.l> variation : remoteJSonVariations.n()) {
                    pilotJSonTopicVariations.a(variation.getKey(), variation.getValue());
                }

                topicObject.a("variations", pilotJSonTopicVariations);

            } else {
                DebugLog.error(context, "remoteVariations is null, ignore ...");
            }

        }

        if (objectFromRemote.d("case_id")) {
            topicObject.a("case_id", objectFromRemote.a("case_id"));
        } else {
            topicObject.e("case_id");
        }

        for (String key : Arrays.asList("case_type", "case_lan")) {
            if (objectFromRemote.d(key)) {
                topicObject.a(key, objectFromRemote.a(key));
            }
        }

    }

    /**
     * 只生成本地的case
     */
    private void generateLocalCases(c.f.a.o assetConfig, c.f.a.o lastConfigCopy) {

        // Generate local cases for local_life_time topics.
        AutoPilotLogger.log("Autopilot-localCase", "Start to generate local cases");
        final c.f.a.l localTestSets = assetConfig.c("local_testsets");
        final c.f.a.o assetConfigTopics = assetConfig.c("topics");

        if (localTestSets != null && assetConfigTopics != null) {
            final c.f.a.o deviceInfo = JsonUtils.buildDeviceInfo(context);
            deviceInfo.a("ap_segment", AutoPilotPrefs.getApSegment(context));

            c.f.a.o localCaseOrder = null;
            int sequenceId = 0;
            if (AppUtils.isDevMode(context)) {
                localCaseOrder = assetConfig.c("local_testsets_order");
                // The sequence id is advanced once per call and shared by every topic handled in
                // that call.
                sequenceId = AutoPilotPrefs.nextLocalLifeTimeTopicCaseSequenceId(context);
            }

            if (localCaseOrder == null) {
                localCaseOrder = new c.f.a.o();
            }

            final c.f.a.o allTopicsFromLatestRemote = lastConfigCopy.c("topics");
            for (Map.Entry<String, c.f.a.l> next : assetConfigTopics.n()) {

                final String topicId = next.getKey();

                final c.f.a.o localTopic = next.getValue().f();
                final c.f.a.l topicType = localTopic.a("topic_type");
                if (topicType == null || !TextUtils.equals(topicType.i(), "local_life_time")) {
                    continue;
                }

                final c.f.a.o jsonObj = localTestSets.f().c(topicId);

                // OK，跳过
                if (jsonObj == null || jsonObj.k()) {
                    AutoPilotLogger.log("Autopilot-localCase", "Local testsets is empty for topic '" + topicId + "'");
                    continue;
                }

                c.f.a.o localCase = null;
                if (AppUtils.isDevMode(context)) {
                    localCase = AudienceMatcher.selectCase(context, jsonObj, localCaseOrder.b(topicId), sequenceId);
                } else {
                    localCase = AudienceMatcher.selectByAudience(context, deviceInfo, jsonObj);
                }

                // case generated
                if (localCase.size() > 0) {

                    if (AutoPilotLogger.isEnabled()) {
                        AutoPilotLogger.log("Autopilot-localCase", "Generate local case for topic '" + topicId + "' : \n" + JsonUtils.encodeObject(localCase));
                    }

                    final c.f.a.o latestTopic = allTopicsFromLatestRemote.c(topicId);
                    if (latestTopic != null) {
                        // mergeTopic is given the local case as the newer side, so the local
                        // case's case_id replaces the topic's case_id.
                        mergeTopic(latestTopic, localCase);
                    }

                }
            }
        }
    }

    /**
     * Falls back to the stored customer user id while userId is null.
     */
    public String getUserId() {
        String uid = this.userId;
        if (uid == null) {
            uid = AutoPilotPrefs.getCustomerUserId(context);
        }

        return uid;
    }
}
