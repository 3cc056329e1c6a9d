package app.autopilot.targeting;

import android.text.TextUtils;

import c.f.a.i;
import c.f.a.l;
import c.f.a.o;
import c.f.a.p;
import c.f.a.q;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.autopilot.config.AppContextHolder;
import app.autopilot.config.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;

public class ResourceSelector {

    /**
     * Only "life_time", "one_day" and "local_life_time" topics are scanned; others return without
     * calling the filter. Scanning stops at the first resource the filter accepts.
     */
    public static void scanVariations(o topic, ResourceFilter filter) {
        if (null == topic) {
            return;
        }

        String topicType = TopicInfo.getTopicType(topic);
        if (!TextUtils.equals(topicType, "life_time")
                && !TextUtils.equals(topicType, "one_day")
                && !TextUtils.equals(topicType, "local_life_time")) {
            return;
        }

        try {
            o variations = topic.c("variations");
            if (variations == null) {
                return;
            }

            for (Map.Entry<String, l> variationEntry : variations.n()) {
                o variationValue = variationEntry.getValue().f();
                l varaitionTypeValue = variationValue.a("type");
                // A variation without "type" is logged and skipped rather than ending the scan.
                // Types other than "url" and "struct" are ignored.
                if (varaitionTypeValue == null) {
                    DebugLog.log(AppContextHolder.getContext(), "No \"type\" defined in topicId("
                            + TopicInfo.getTopicId(topic)
                            + "), variationName("
                            + variationEntry.getKey()
                            + ")");
                    continue;
                }
                String variationType = varaitionTypeValue.i();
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
     * With "values", each entry becomes a resource; otherwise the variation itself is used.
     * Entries for which createResource gives null are skipped.
     */
    public static boolean anyUrlResourceMatches(o variationValue, ResourceFilter filter) {
        i valueList = variationValue.b("values");
        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                Resource resource = Resource.createResource(valueList.a(i).f());
                if (null != resource) {
                    if (filter.accept(resource)) {
                        return true;
                    }
                }
            }
        } else {
            Resource resource = Resource.createResource(variationValue);
            if (null != resource) {
                if (filter.accept(resource)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Member types come from "members_type", or else from text parsed out of "member_type". If
     * neither yields a map, nothing is checked. Only members typed "url" are turned into
     * resources.
     */
    public static boolean anyStructResourceMatches(o variationValue,
                                                   ResourceFilter filter) {

        o membersType = variationValue.c("members_type");
        if (membersType == null) {
            try {
                membersType = new q().a(JsonUtils.getStringValue(variationValue, "member_type")).f();
            } catch (p | ClassCastException ex) {
                DebugLog.log(AppContextHolder.getContext(), ex.toString());
            }
        }
        if (membersType == null) {
            return false;
        }

        List<String> keysToResolveUrl = new ArrayList<>();
        for (Map.Entry<String, l> entry : membersType.n()) {
            if (TextUtils.equals(entry.getValue().i(), "url")) {
                keysToResolveUrl.add(entry.getKey());
            }
        }

        i valueList = variationValue.b("values");

        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                o member = valueList.a(i).f();
                for (String key : keysToResolveUrl) {
                    Resource resource = Resource.createResource(member.c(key));
                    if (null != resource) {
                        if (filter.accept(resource)) {
                            return true;
                        }
                    }
                }
            }

        } else {
            // In the single-value form, "value" holds text that is parsed first, and each url
            // member is read as a string.
            o member = new q().a(variationValue.a("value").i()).f();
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
