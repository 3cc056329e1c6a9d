/*
 * Keeps the per-topic configuration objects that variation lookups read, in one shared instance. A
 * concurrent map from topic id to topic JSON is loaded from a file under the app's files directory
 * in init and written back by saveTopics. Lookups go through loadTopic, which chooses between the
 * remote and asset copy of a topic and posts updateTopic to the EventConfigHandler thread.
 * updateTopic stores the new copy only when its case changed, deletes resources that the old copy
 * used and the new one doesn't, logs an event and saves. init must run first, because it sets the
 * context used for logging and events and the path that saves are written to.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.resource.download.ResourceManager;
import app.autopilot.targeting.AppInfo;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;
import app.autopilot.targeting.ResourceSelector;
import app.autopilot.targeting.TopicInfo;
import net.vallara.autopilot.core.Members;
import net.vallara.autopilot.core.resource.Resource;

public class TopicManager {
    private Context context;

    private RemoteConfig configStore;

    /**
     * Keyed by topic id. Values are the stored JsonObject instances themselves, and
     * clearOneDayCases edits them in place. The concurrent map lets the handler thread write while
     * caller threads read or iterate without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, JsonObject> topics;

    /**
     * Empty until init sets it under the app's files directory.
     */
    private String configPath;

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private TopicManager() {
        configPath = "";
        configStore = RemoteConfig.getInstance();
        topics = new ConcurrentHashMap<String, JsonObject>();
    }

    public static TopicManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * A second call returns here once a context is set, so the session listeners are registered
     * only once.
     */
    public void init(Context context) {
        if (this.context != null) {
            return;
        }

        this.context = context;

        // Each session start triggers a remote fetch. Each session end resets the fetch state and
        // persists the current topics.
        SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
            @Override
            public void onSessionStart() {
                RemoteConfig.getInstance().fetch();
            }
        });

        SessionManager.getInstance().addSessionEndListener(new SessionManager.SessionEndListener() {
            @Override
            public void onSessionEnd() {
                RemoteConfig.getInstance().resetFetchState();
                saveTopics();
            }
        });

        // The file holds a root object whose "topics" object maps keys to topic objects. Each
        // topic is re-keyed by its own topic_id field, and entries without topic_id are dropped.
        configPath = context.getFilesDir() + "/autopilot/current_config.json";
        if (new File(configPath).exists()) {
            JsonObject root = JsonUtils.readJsonFile(configPath);
            JsonElement topicsNode = root.get("topics");

            // Also covers a missing "topics" node, since null is not an instance of JsonObject.
            if (topicsNode instanceof JsonObject) {
                JsonObject storedTopics = (JsonObject) topicsNode;
                if (storedTopics != null) {
                    for (Map.Entry<String, JsonElement> entry : storedTopics.entrySet()) {
                        JsonObject topic = entry.getValue().getAsJsonObject();
                        if (topic.has("topic_id")) {
                            topics.put(topic.get("topic_id").getAsString(), topic);
                        }

                    }
                }
            }
        }

        // When the stored config version differs from the app's version code, topics that the
        // remote config no longer has are pruned. A failure is only logged, so init still
        // finishes.
        int configVersion = AutoPilotPrefs.getAutoPilotConfigVersion(context);
        if (configVersion != AppInfo.getVersionCode(context)) {
            try {
                removeInvalidTopics();
            } catch (Exception e) {
                DebugLog.log("do upgrade err :" + e.getMessage());
            }
        }
    }

    /**
     * The three setters pass properties straight to RemoteConfig and do not touch the stored
     * topics.
     */
    public void setString(final String key, final String value) {
        configStore.setStringProperty(key, value);
    }

    public void setDouble(final String key, final double value) {
        configStore.setNumberProperty(key, value);
    }

    public void setBoolean(final String key, final boolean value) {
        configStore.setBooleanProperty(key, value);
    }

    // Uses the asset copy of a topic while the remote one still has uncached resources
    // or does not fit the current language; the chosen topic is applied on the handler thread.
    private JsonObject loadTopic(final String topicId) {
        JsonObject topic = RemoteConfig.getInstance().getRemoteTopic(topicId);
        Handler updateHandler;
        Runnable runnable;

        // The remote topic exists but not all its resources are cached. A stored copy whose
        // resources are all cached wins. Otherwise the asset copy is returned.
        if (topic.size() > 0 && !TopicInfo.isAllResourcesCached(topic)) {
            JsonObject cached = topics.get(topicId);
            if (cached != null && TopicInfo.isAllResourcesCached(cached)) {
                return cached;
            } else {
                final JsonObject loaded = RemoteConfig.getInstance().getAssetTopic(topicId);
                updateHandler = EventConfigHandler.getHandler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Stores the asset fallback only if nothing is stored yet, so an existing
                        // stored topic is not replaced by it.
                        if (!topics.containsKey(topicId)) {
                            updateTopic(topicId, loaded);
                        }
                    }
                };
                updateHandler.post(runnable);
                return loaded;
            }
        }

        // If the topic is usable, it falls back to the asset copy when case_lan doesn't match the
        // system language. If it is not usable, it falls back only when case_type is text_rtot. So
        // a text_rtot topic keeps its remote copy only when it is usable and its language matches,
        // and other case types keep it always.
        if (isTopicUsable(topicId, topic) ? !matchesCaseLan(topic) : isTextRtotCase(topic)) {
            topic = RemoteConfig.getInstance().getAssetTopic(topicId);
        }

        // The caller gets the topic at once, but the map changes only when the handler runs
        // updateTopic, and then only if shouldUpdateConfig agrees.
        updateHandler = EventConfigHandler.getHandler();
        final JsonObject loaded = topic;
        runnable = new Runnable() {
            @Override
            public void run() {
                updateTopic(topicId, loaded);
            }
        };
        updateHandler.post(runnable);

        return topic;
    }

    /**
     * All three must hold: language support is on, case_type is text_rtot, and RemoteConfig lists
     * the topic among its language topics.
     */
    private boolean isTopicUsable(final String topicId, final JsonObject topic) {
        return RemoteConfig.getInstance().isLanguageSupported() && isTextRtotCase(topic) && isTopicEnabled(topicId);
    }

    private boolean isTopicEnabled(final String topicId) {
        return RemoteConfig.getInstance().containsSpLanguageTopic(topicId);
    }

    private boolean isTextRtotCase(JsonObject topic) {
        JsonElement caseType = topic.get("case_type");
        return caseType != null && !caseType.isJsonNull() && TextUtils.equals(caseType.getAsString(), "text_rtot");
    }

    /**
     * A missing or null case_lan counts as no match, which in loadTopic sends a usable text_rtot
     * topic to its asset copy.
     */
    private boolean matchesCaseLan(JsonObject topic) {
        String systemLanguage = AppUtils.getLanguage();
        JsonElement caseLan = topic.get("case_lan");
        if (caseLan == null || caseLan.isJsonNull()) {
            return false;
        }

        return TextUtils.equals(systemLanguage, caseLan.getAsString());
    }

    /**
     * Collects the case_id elements of stored topics whose topic_type is "one_day".
     */
    public JsonArray buildOneDayCaseList() {
        JsonArray oneDayArray = new JsonArray();
        if (topics.isEmpty()) {
            return oneDayArray;
        }

        try {
            for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
                JsonObject item = entry.getValue();

                // If an element throws here, for example a topic_type that is not a string, the
                // loop stops and the ids collected so far are returned.
                if (item != null && item.get("topic_type") != null
                        && TextUtils.equals("one_day", item.get("topic_type").getAsString())
                        && item.has("case_id")) {
                    oneDayArray.add(item.get("case_id"));
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return oneDayArray;
    }

    /**
     * Runs on the handler thread, posted from loadTopic.
     */
    private void updateTopic(final String topicId, final JsonObject topic) {
        final JsonObject oldTopic = topics.get(topicId);

        if (shouldUpdateConfig(oldTopic, topic)) {
            // The new copy is stored before the old copy's resources are compared and deleted. The
            // save comes last, so the file matches the map.
            topics.put(topicId, topic);
            prefetchChangedResources(topicId, oldTopic, topic);

            // The event needs a non-empty case id and a topic id that doesn't start with
            // "topic-rp".
            if (!TextUtils.isEmpty(TopicInfo.getCaseId(topic))
                    && !TextUtils.isEmpty(topicId)
                    && !topicId.startsWith("topic-rp")) {
                EventManager.getInstance().logTopicEvent(context, topicId, "test", null, null);
            }

            saveTopics();
        }
    }

    // Collects the remote resources of the old topic that the new topic no longer uses.
    private void prefetchChangedResources(final String topicId, final JsonObject oldTopic, final JsonObject topic) {
        // Keyed by URL, so a URL used by several variations is listed once. The first scan keeps
        // old resources whose file path type is 1.
        final Map<String, Resource> resources = new HashMap<>();

        ResourceSelector.scanVariations(oldTopic, new ResourceSelector.ResourceFilter() {
            @Override
            public boolean accept(Resource resource) {
                if (resource.getFilePathType() != 1) {
                    return false;
                }

                final String url = resource.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    resources.put(url, resource);
                }
                return false;
            }
        });
        // Nothing is listed from the old topic, so the second scan and the deletion are skipped.
        if (resources.isEmpty()) {
            return;
        }

        // Drops every URL that the new topic also references with the filesystem path type, and
        // answers true once the map is empty. Example: old uses A and B, new uses B and C, so only
        // A is deleted.
        ResourceSelector.scanVariations(topic, new ResourceSelector.ResourceFilter() {
            @Override
            public boolean accept(Resource resource) {
                if (resource.getFilePathType() == Resource.FILE_PATH_TYPE_FILESYSTEM) {
                    final String url = resource.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        resources.remove(url);
                    }
                }
                return resources.isEmpty();
            }
        });

        // The resources left are deleted under this topic id.
        ResourceManager.getInstance().deleteResources(resources.values(), topicId);
    }

    /**
     * A null, JSON-null or empty new topic gives false. With no old topic the result is true.
     */
    private boolean shouldUpdateConfig(JsonObject oldTopic, JsonObject topic) {
        boolean changed = true;
        boolean result = false;

        try {
            if (topic != null && !topic.isJsonNull() && topic.size() != 0) {
                if (oldTopic == null) {
                    result = true;
                } else {
                    String newCase;
                    // For one_time topics the old copy is ignored, and the result is true only if
                    // the new copy has a non-empty case_id.
                    if (topic.has("topic_type") && topic.get("topic_type").getAsString().equals("one_time")) {
                        if (!topic.has("case_id") || TextUtils.isEmpty(topic.get("case_id").getAsString())) {
                            changed = false;
                        }

                        result = changed;
                    } else {
                        // Otherwise the case ids are compared, with a missing one counted as "".
                        // Example: old "c1" and new "c1" gives false; new "c2" gives true.
                        newCase = topic.get("case_id") != null ? topic.get("case_id").getAsString() : "";
                        String oldCase = oldTopic.get("case_id") != null ? oldTopic.get("case_id").getAsString() : "";
                        changed = !TextUtils.equals(newCase, oldCase);
                        result = changed;
                    }

                }
            }
        } catch (Exception e) {
            // Any exception, such as a case_id that is not a string, is logged and leaves the
            // result false.
            DebugLog.log(context, "check isUpdateCoonfig err occur : " + e.toString());
        }

        return result;
    }

    /**
     * Reads topic_type from the remote copy and returns "" when it is missing, logging why.
     */
    private String getTopicType(final String topicId) {
        JsonObject topic = RemoteConfig.getInstance().getRemoteTopic(topicId);
        JsonElement node = null;

        if (topic != null) {
            node = topic.get("topic_type");
        } else {
            DebugLog.log(context, "topicID:" + topicId + " is not existed !!!");
        }

        String type = node != null ? node.getAsString() : "";

        if (TextUtils.isEmpty(type)) {
            DebugLog.log(context, "topicID:" + topicId + " has no topic type !!!");
        }

        return type;
    }

    /**
     * One-day case ids from the stored topics come first, then RemoteConfig's lifetime case ids.
     * Duplicates are not removed.
     */
    public JsonArray getCaseList() {
        JsonArray list = buildOneDayCaseList();
        list.addAll(RemoteConfig.getInstance().getLifeTimeCaseIds());

        return list;
    }

    /**
     * The JVM builds the instance once, on first use of this class, and class initialisation makes
     * that thread-safe.
     */
    public static class InstanceHolder {
        private static final TopicManager instance = new TopicManager();

        public static TopicManager getInstance() {
            return instance;
        }

    }

    /**
     * On any exception the Members is returned with whatever was added so far.
     */
    public Members getVariationMembers(final String topicId, final String resName) {
        Members members = new Members(topicId, resName);

        try {
            JsonObject variation = getVariation(topicId, resName);
            if (variation == null) {
                // If the variation can't be found, the whole asset topic is read as the variation.
                variation = RemoteConfig.getInstance().getAssetTopic(topicId);
            }

            // "members_type" maps each member name to its type. If it is absent, a "member_type"
            // string holding that JSON is parsed instead.
            JsonObject membersType = variation.getAsJsonObject("members_type");
            if (membersType == null) {
                JsonParser jsonParser = new JsonParser();
                membersType = jsonParser.parse(variation.get("member_type").getAsString()).getAsJsonObject();
            }

            if (membersType == null) {
                DebugLog.log(context, "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + resName + " msg: node \"members_type\" is missing");
                return members;
            }

            // With a "values" array, one entry is picked by strategy, and each member reads the
            // "value" of its own object in that entry. Without it, "value" is a JSON string that
            // maps member names to values.
            JsonArray values = variation.getAsJsonArray("values");
            if (values != null) {
                JsonObject picked = values.get(pickIndex(getStrategy(variation), values.size())).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : membersType.entrySet()) {
                    String type = entry.getValue().getAsString();
                    JsonObject memberJson = picked.getAsJsonObject(entry.getKey());
                    JsonElement valueNode = memberJson.get("value");
                    Resource res = null;
                    // Types other than string, boolean, double and url are skipped. For url, the
                    // Resource gets its local path under this topic id.
                    switch (type) {
                        case "string":
                            members.putString(entry.getKey(), valueNode.getAsString());
                            break;
                        case "boolean":
                            members.putBoolean(entry.getKey(), valueNode.getAsBoolean());
                            break;
                        case "double":
                            members.putDouble(entry.getKey(), valueNode.getAsDouble());
                            break;
                        case "url":
                            res = Resource.createResource(memberJson);
                            if (res != null) {
                                res.setFilePath(ResourceManager.getInstance().getResourcePath(res, topicId));
                                members.putResource(entry.getKey(), res);
                            }
                            break;
                    }
                }
            } else {
                JsonParser jsonParser = new JsonParser();
                JsonObject memberValues = jsonParser.parse(variation.get("value").getAsString()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : membersType.entrySet()) {
                    String type = entry.getValue().getAsString();
                    JsonElement valueNode = memberValues.get(entry.getKey());
                    Resource res = null;
                    switch (type) {
                        case "string":
                            members.putString(entry.getKey(), valueNode.getAsString());
                            break;
                        case "boolean":
                            members.putBoolean(entry.getKey(), valueNode.getAsBoolean());
                            break;
                        case "double":
                            members.putDouble(entry.getKey(), valueNode.getAsDouble());
                            break;
                        case "url":
                            // In this layout a url member is built from the string value, not from
                            // an object.
                            res = Resource.createResource(valueNode.getAsString());
                            if (res != null) {
                                res.setFilePath(ResourceManager.getInstance().getResourcePath(res, topicId));
                                members.putResource(entry.getKey(), res);
                            }
                            break;
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(context, "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + resName + " msg:" + e.toString());
        }
        return members;
    }

    /**
     * Lifetime topics come straight from the remote config. Other topics come from the stored map,
     * which has an entry only after a variation lookup ran loadTopic and its handler task
     * finished; until then null is returned.
     */
    public JsonObject getTopicConfig(final String topicId) {
        JsonObject topic = null;
        String topicType = getTopicType(topicId);
        boolean hasLifeTimeTopic = TextUtils.equals(topicType, "local_life_time") || TextUtils.equals(topicType, "life_time");

        if (hasLifeTimeTopic) {
            topic = RemoteConfig.getInstance().getRemoteTopic(topicId);
        } else {
            topic = topics.get(topicId);
            if (topic == null) {
                DebugLog.log(context, "PLEASE CALL (getStringToTestNow/getDoubleToTestNow/getBooleanToTestNow/getStringListToTestNow/getVariationMemberType) WITH topicID:" + topicId + " FIRST!!!");
            }
        }
        return topic;
    }

    /**
     * Returns null when anything fails, for example when the topic has no "variations" object.
     * Calling loadTopic can also queue a topic update.
     */
    private JsonObject getVariation(String topicId, String variationName) {
        // The warning is logged unless the user init is marked complete.
        if (!AutoPilotPrefs.isUserInitComplete(context)) {
            AutoPilotLogger.warn("Autopilot-Warning", "Topic: " + topicId + ", variation: " + variationName + ", gets variation before the SDK successfully fetched the remote config.");
        }

        JsonObject variation = null;

        try {
            variation = loadTopic(topicId).getAsJsonObject("variations").getAsJsonObject(variationName);

        } catch (Exception e) {
            DebugLog.log(context, "getVariationJson err occur, topicID:" + topicId + " variationName:" + variationName + " msg:" + e.toString());
        }

        return variation;
    }

    /**
     * Math.random() is in [0, 1), so "random" gives an index from 0 to arrlen-1. Example: arrlen 3
     * and 0.7 give 2.1, truncated to 2. Any other strategy, including "", gives 0. With arrlen 0
     * the index is 0 and the callers' get throws, which their catch blocks handle.
     */
    private int pickIndex(String strategy, int arrlen) {
        int index = 0;

        switch (strategy) {
            case "random":
                double rNum = Math.random();
                index = (int) (rNum * arrlen);
                break;
            case "sole":
                index = 0;
                break;
            default:
                index = 0;

        }
        return index;
    }

    /**
     * True only when the stored map has an entry for the id. Remote-only topics count as absent.
     */
    public boolean hasTopic(String topicID) {
        boolean ret = true;

        try {
            if (topics.isEmpty()) {
                ret = false;
            } else {
                JsonObject topic = topics.get(topicID);
                if (topic == null) {
                    ret = false;
                }
            }

        } catch (Throwable t) {
            ret = false;
        }
        return ret;
    }

    /**
     * "langs" maps a language code to an array of strings, and one is picked by strategy. It
     * returns null when the language has no entry, so the caller falls back to the default value.
     */
    private String getLangValue(JsonObject varJsonObject, String lang) {
        String v = null;

        // Throws if "langs" is missing. getVariationValue calls this only after checking that
        // "langs" exists.
        JsonArray langArray = varJsonObject.getAsJsonObject("langs").getAsJsonArray(lang);

        if (langArray != null) {
            String strategy = getStrategy(varJsonObject);
            int index = pickIndex(strategy, langArray.size());
            v = langArray.get(index).getAsString();
        }
        return v;
    }

    /**
     * "language" maps a language code to a single string. It returns null when the node or the
     * language is missing.
     */
    private String getLanguageValue(JsonObject varJsonObject, String lang) {
        JsonObject languageNode = varJsonObject.getAsJsonObject("language");
        String value = null;

        if (languageNode != null) {
            JsonElement valueNode = languageNode.get(lang);
            if (valueNode != null) {
                value = valueNode.getAsString();
            }
        }

        return value;
    }

    /**
     * An absent strategy gives "", which pickIndex treats as index 0.
     */
    private String getStrategy(JsonObject varJsonObject) {
        String strategy = "";
        JsonElement sn = varJsonObject.get("strategy");

        if (sn != null) {
            strategy = sn.getAsString();
        }
        return strategy;
    }

    /**
     * Clearing happens on two threads. The case_id is removed in place from one-day topics on the
     * handler, and RemoteConfig's one-day ids are cleared at once on the calling thread. After
     * removal, shouldUpdateConfig compares against "", so any non-empty case later counts as
     * changed.
     */
    public void clearOneDayCases() {
        Handler updateHandler = EventConfigHandler.getHandler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (topics.isEmpty()) {
                        return;
                    }

                    for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
                        JsonObject item = entry.getValue();

                        if ("one_day".equals(JsonUtils.getStringValue(item, "topic_type")) && item.has("case_id")) {
                            item.remove("case_id");
                        }
                    }
                    saveTopics();
                } catch (Exception e) {
                    // do nothing
                }
            }

        };
        updateHandler.post(runnable);

        configStore.clearOneDayCaseIds();
    }

    /**
     * Serialises the map on the handler thread into {"topics": {...}}, the layout init reads.
     * Handler tasks run in order, so a save sees every update posted before it.
     */
    public void saveTopics() {
        Handler updateHandler = EventConfigHandler.getHandler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject root = new JsonObject();
                    Gson parser = new Gson();
                    String jsonString = JsonUtils.mapToJson(topics);
                    JsonElement topicsJson = parser.fromJson(jsonString, JsonObject.class);
                    root.add("topics", topicsJson);
                    JsonUtils.writeJsonFile(root, configPath);
                    AutoPilotLogger.info("Autopilot-Current- ", "Current Save Success");
                } catch (Exception e) {
                    AutoPilotLogger.info("Autopilot-Current- ", "Current Save faille");
                    e.printStackTrace();
                }

            }

        };
        updateHandler.post(runnable);
    }

    /**
     * Returns null on any exception, including a missing variation.
     */
    public Resource getVariationResource(String topicID, String variationName) {
        Resource res = null;

        try {
            JsonObject variation = getVariation(topicID, variationName);

            JsonArray values = variation.getAsJsonArray("values");
            if (values != null) {
                // With a "values" array, one entry picked by strategy describes the resource.
                // Otherwise the variation object itself does.
                res = Resource.createResource(values.get(pickIndex(getStrategy(variation), values.size())).getAsJsonObject());
            } else {
                res = Resource.createResource(variation);
            }

            if (res != null) {
                res.setFilePath(ResourceManager.getInstance().getResourcePath(res, topicID));
            }

        } catch (Exception e) {
            DebugLog.log(context, "getVariationResourceToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
        return res;
    }

    /**
     * Removing entries while iterating is allowed, because ConcurrentHashMap's iterator is weakly
     * consistent. Only topics whose remote copy is empty are removed.
     */
    public void removeInvalidTopics() {
        for (Map.Entry<String, JsonObject> item : topics.entrySet()) {
            String topicId = item.getKey();
            JsonObject remoteTopic = configStore.getRemoteTopic(topicId);
            if (remoteTopic.size() == 0) {
                topics.remove(topicId);
            }
        }
        saveTopics();
    }

    /**
     * Returns null on any exception.
     */
    public String getVariationValue(String topicID, String variationName) {
        String result = null;
        try {
            JsonObject variation = getVariation(topicID, variationName);
            String value = null;
            // A per-language value is tried first, and only when language support is on and the
            // topic is listed. "langs" is preferred over "language". If neither has the current
            // language, the default value below is used.
            if (RemoteConfig.getInstance().isLanguageSupported() && isTopicEnabled(topicID)) {
                String lang = AppUtils.getLanguage();
                if (variation.has("langs")) {
                    value = getLangValue(variation, lang);
                } else {
                    value = getLanguageValue(variation, lang);
                }
                if (value != null) {
                    return value;
                }
            }

            // Example: values of two objects with strategy "sole" returns the first object's
            // "value". Without "values", the variation's own "value" is returned.
            JsonArray values = variation.getAsJsonArray("values");
            if (values != null) {
                JsonObject picked = values.get(pickIndex(getStrategy(variation), values.size())).getAsJsonObject();
                result = picked.get("value").getAsString();
            } else {
                result = variation.get("value").getAsString();
            }

        } catch (Exception e) {
            DebugLog.log(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationName + " msg:" + e.toString());
        }

        return result;
    }

}
