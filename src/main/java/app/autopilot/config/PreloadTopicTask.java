/*
 * Downloads the resources that one topic's variations refer to, then reports that topic as
 * fetched. It reads the topic from RemoteConfig's merged config and stops early when the id is
 * empty, when the topic has no case id (which is logged), or when no resources are found.
 * Otherwise it gives ResourceManager the resource list, with a PreloadDoneTask as the callback
 * that runs when the download finishes.
 */
package app.autopilot.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.resource.download.ResourceManager;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.ResourceSelector;
import app.autopilot.targeting.TopicInfo;
import net.vallara.autopilot.core.resource.Resource;

public class PreloadTopicTask implements Runnable {

    /**
     * Package-private so that PreloadDoneTask can reach the config and the id to broadcast.
     */
    final RemoteConfig remoteConfig;
    final String topicId;

    public PreloadTopicTask(RemoteConfig remoteConfig, String topicId) {
        this.remoteConfig = remoteConfig;
        this.topicId = topicId;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }

        final com.google.gson.JsonObject topicObj = remoteConfig.getRemoteTopic(topicId);

        final String caseId = TopicInfo.getCaseId(topicObj);
        if (TextUtils.isEmpty(caseId)) {
            AutoPilotLogger.log("Autopilot-Preload", "CaseId of topic(" + topicId + ") is empty");
            return;
        }

        final List<Resource> resources = new ArrayList<>();

        ResourceSelector.scanVariations(topicObj, new ResourceSelector.ResourceFilter() {
            @Override
            public boolean accept(Resource resource) {
                resources.add(resource);
                // Returning false here only records each resource, so the filter is used purely to
                // collect the full list.
                return false;
            }
        });

        if (resources.isEmpty()) {
            return;
        }

        ResourceManager.getInstance().downloadMissingAsync(resources, topicId,
                new PreloadDoneTask(this));
    }


}
