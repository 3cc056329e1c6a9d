/*
 * Finds downloadable resources referenced by a topic's variations and hands each one to a
 * ResourceFilter. scanVariations handles only life_time, one_day and local_life_time topics, walks
 * each variation of type "url" or "struct", and ends the whole scan the first time the filter
 * returns true, so the filter both receives resources and decides when to stop. Url variations
 * turn each entry of "values", or the variation itself, into a Resource; struct variations first
 * find which member fields are typed "url" and build resources from those fields only. Entries for
 * which Resource.createResource returns null are skipped.
 */
package app.autopilot.targeting;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.autopilot.config.AppContextHolder;
import app.autopilot.config.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;

public class ResourceSelector {

    public static void scanVariations(JsonObject topic, ResourceFilter filter) {
        if (null == topic) {
            return;
        }

        String topicType = TopicInfo.getTopicType(topic);
        // Topics of any other type, or with no type, are left unscanned and the filter is never
        // called.
        if (!TextUtils.equals(topicType, "life_time")
                && !TextUtils.equals(topicType, "one_day")
                && !TextUtils.equals(topicType, "local_life_time")) {
            return;
        }

        try {
            JsonObject variations = topic.getAsJsonObject("variations");
            if (variations == null) {
                return;
            }

            // Variations are visited in the JSON object's key order, which decides which resource
            // the filter sees first.
            for (Map.Entry<String, JsonElement> variationEntry : variations.entrySet()) {
                JsonObject variationValue = variationEntry.getValue().getAsJsonObject();
                JsonElement varaitionTypeValue = variationValue.get("type");
                // A variation without "type" is logged and skipped; a type other than url or
                // struct is skipped without logging.
                if (varaitionTypeValue == null) {
                    DebugLog.log(AppContextHolder.getContext(), "No \"type\" defined in topicId("
                            + TopicInfo.getTopicId(topic)
                            + "), variationName("
                            + variationEntry.getKey()
                            + ")");
                    continue;
                }
                String variationType = varaitionTypeValue.getAsString();
                if (TextUtils.equals(variationType, "url")) {
                    if (anyUrlResourceMatches(variationValue, filter)) {
                        return;
                    }

                } else if (TextUtils.equals(variationType, "struct")) {
                    if (anyStructResourceMatches(variationValue, filter)) {
                        return;
                    }
                }
            }
        } catch (ClassCastException | IllegalStateException ex) {
            DebugLog.log(AppContextHolder.getContext(), ex.toString());
        }
    }

    /**
     * Returns true as soon as the filter accepts a resource, which scanVariations treats as the
     * signal to stop.
     */
    public static boolean anyUrlResourceMatches(JsonObject variationValue, ResourceFilter filter) {
        JsonArray valueList = variationValue.getAsJsonArray("values");
        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                Resource resource = Resource.createResource(valueList.get(i).getAsJsonObject());
                if (null != resource) {
                    if (filter.accept(resource)) {
                        return true;
                    }
                }
            }
        } else {
            // Without a "values" list the variation object itself describes the single resource.
            Resource resource = Resource.createResource(variationValue);
            if (null != resource) {
                if (filter.accept(resource)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean anyStructResourceMatches(JsonObject variationValue,
                                                   ResourceFilter filter) {

        // The member type map comes either as an object under "members_type" or as a JSON string
        // under "member_type"; if neither yields an object there is nothing to scan.
        JsonObject membersType = variationValue.getAsJsonObject("members_type");
        if (membersType == null) {
            try {
                membersType = new JsonParser().parse(JsonUtils.getStringValue(variationValue, "member_type")).getAsJsonObject();
            } catch (JsonParseException | ClassCastException | IllegalStateException ex) {
                DebugLog.log(AppContextHolder.getContext(), ex.toString());
            }
        }
        if (membersType == null) {
            return false;
        }

        // Only members declared as "url" can hold a resource; members_type {"icon": "url",
        // "title": "string"} gives the keys [icon].
        List<String> keysToResolveUrl = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : membersType.entrySet()) {
            if (TextUtils.equals(entry.getValue().getAsString(), "url")) {
                keysToResolveUrl.add(entry.getKey());
            }
        }

        // With a "values" list each element is a member object whose url fields are objects;
        // without it a single member is parsed from the string under "value" and its url fields
        // are read as strings.
        JsonArray valueList = variationValue.getAsJsonArray("values");

        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                JsonObject member = valueList.get(i).getAsJsonObject();
                for (String key : keysToResolveUrl) {
                    Resource resource = Resource.createResource(member.getAsJsonObject(key));
                    if (null != resource) {
                        if (filter.accept(resource)) {
                            return true;
                        }
                    }
                }
            }

        } else {
            JsonObject member;
            try {
                member = new JsonParser().parse(JsonUtils.getStringValue(variationValue, "value")).getAsJsonObject();
            } catch (JsonParseException | ClassCastException | IllegalStateException ex) {
                DebugLog.log(AppContextHolder.getContext(), ex.toString());
                // An unparsable single member means no resources to offer.
                return false;
            }
            for (String key : keysToResolveUrl) {
                Resource resource = Resource.createResource(JsonUtils.getStringValue(member, key));
                if (null != resource) {
                    if (filter.accept(resource)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public interface ResourceFilter {
        boolean accept(Resource resource);
    }
}
