/*
 * Wraps a ResourceDownloadTask in a TaskHandle and exposes its resource and target path.
 * isSameTask treats two handles as the same work when both are resource handles with equal target
 * path and equal URL.
 */
package app.resource.download;

import android.text.TextUtils;

import app.autopilot.task.TaskHandle;

import net.vallara.autopilot.core.resource.Resource;

/**
 * Handle for resource task
 */

public class ResourceTaskHandle extends TaskHandle {
    public ResourceTaskHandle(Resource resource, String filePath) {
        super(new ResourceDownloadTask(resource, filePath));
    }

    @Override
    public boolean isSameTask(TaskHandle taskHandle) {
        return (taskHandle instanceof ResourceTaskHandle) && TextUtils.equals(getFilePath(), ((ResourceTaskHandle) taskHandle).getFilePath()) && TextUtils.equals(getResource().getUrl(), ((ResourceTaskHandle) taskHandle).getResource().getUrl());
    }

    public final Resource getResource() {
        // The cast holds because the constructor always supplies a ResourceDownloadTask.
        return ((ResourceDownloadTask) task).getResource();
    }

    public final String getFilePath() {
        return ((ResourceDownloadTask) task).getFilePath();
    }
}
