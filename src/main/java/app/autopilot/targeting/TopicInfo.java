/*
 * Reads identifying fields of a topic and checks whether all its resources are already stored
 * locally. isAllResourcesCached runs ResourceSelector.scanVariations with a filter that asks
 * ResourceManager for each resource's path under the topic id and stops at the first resource with
 * no path.
 */
package app.autopilot.targeting;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import app.autopilot.config.JsonUtils;
import app.resource.download.ResourceManager;
import net.vallara.autopilot.core.resource.Resource;

public class TopicInfo {

    public static boolean isAllResourcesCached(JsonObject topic) {

        // A one-element list acts as a flag the anonymous filter can change, since captured locals
        // must be effectively final; Arrays.asList allows set though not add.
        final List<Boolean> cached = Arrays.asList(true);

        ResourceSelector.scanVariations(topic, new ResourceSelector.ResourceFilter() {
            @Override
            public boolean accept(Resource resource) {
                if (TextUtils.isEmpty(ResourceManager.getInstance()
                                .getResourcePath(resource, getTopicId(topic)))) {
                    cached.set(0, false);
                    // Returning true stops the scan, because one missing resource already settles
                    // the answer.
                    return true;
                }
                return false;
            }
        });

        // Stays true when nothing was scanned, such as for a null topic, an unsupported topic type
        // or a topic without resources.
        return cached.get(0);
    }

    public static String getCaseId(JsonObject caseMapValue) {
        return JsonUtils.getStringValue(caseMapValue, "case_id");
    }

    public static String getTopicId(JsonObject caseMapValue) {
        return JsonUtils.getStringValue(caseMapValue, "topic_id");
    }

    public static String getTopicType(JsonObject caseMapValue) {
        return JsonUtils.getStringValue(caseMapValue, "topic_type");
    }
}
