/*
 * Completion callback for PreloadTopicTask that broadcasts a successful fetch-finished result
 * listing only that task's topic id.
 */
package app.autopilot.config;

import java.util.Collections;

public class PreloadDoneTask implements Runnable {

    private final PreloadTopicTask topicTask;

    public PreloadDoneTask(PreloadTopicTask topicTask) {
        this.topicTask = topicTask;
    }

    @Override
    public void run() {
        topicTask.remoteConfig.broadcastFetchFinished(
                Collections.singletonList(topicTask.topicId), true);
    }
}
