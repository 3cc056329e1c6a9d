/*
 * Singleton that keeps downloaded resources in the app cache under
 * Autopilot/Resource/<resourceDir>/<md5 of url><extension>. Missing ones are downloaded through
 * the TaskQueue made in init, so init must run before any method that touches mContext or
 * mTaskQueue. The async methods post their work to the EventConfigHandler handler, so file work
 * and queueing run on that handler's thread. Asset-type resources are never downloaded or deleted;
 * they map to a relative path built from the URL.
 */
package app.resource.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.autopilot.config.EventConfigHandler;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.Md5Util;
import app.autopilot.task.TaskCallback;
import app.autopilot.task.TaskQueue;
import app.util.ErrorInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.resource.Resource;

/**
 * A class that manager downloading of resources
 */

public class ResourceManager {
    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    // Init resource manager; later calls are ignored
    public synchronized void init(Context context) {
        if (mContext != null) {
            return ;
        }

        mContext = context;
        mTaskQueue = new TaskQueue(4);
    }

    public String getResourcePath(Resource resource, String resourceDir) {
        // Resources of file path type 2 are not kept in the download cache
        if (resource.getFilePathType() == Resource.FILE_PATH_TYPE_ASSETS) {
            return "autopilot/resource/" + resource.getUrl();
        }

        // Returns an empty string when the file is not on disk yet, and also when the URL's MD5
        // comes back empty.
        String filePath = getLocalPath(resource.getUrl(), resourceDir);
        if (new File(filePath).exists()) {
            return filePath;
        }

        return "";
    }

    /**
     * complete runs on the handler's thread, not on the caller's.
     */
    public void downloadMissingAsync(final List<Resource> resources, final String resourceDir, final Runnable complete) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                downloadMissing(resources, resourceDir, complete);
            }
        });
    }

    public void deleteResourceDir(final String resourceDir) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(resourceDir)) {
                    return ;
                }

                // Queued tasks are dropped before the folder goes. removeTasks gets the same dir
                // name that downloadMissing passes to setDir.
                mTaskQueue.removeTasks(resourceDir);
                deleteRecursively(new File(getResourceDir(), resourceDir));
            }
        });
    }

    /**
     * Deletes only the listed files and leaves the folder itself in place.
     */
    public void deleteResources(final Collection<Resource> resources, final String resourceDir) {
        EventConfigHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(resourceDir)) {
                    return ;
                }

                for (final Resource resource : resources) {
                    if (resource.getFilePathType() == Resource.FILE_PATH_TYPE_ASSETS) {
                        continue;
                    }

                    new File(getLocalPath(resource.getUrl(), resourceDir)).delete();
                }
            }
        });
    }

    public final synchronized String getResourceDir() {
        if (mResourceDir == null) {
            // Built lazily and cached under the lock, for example <cacheDir>/Autopilot/Resource.
            mResourceDir = new File(new File(mContext.getCacheDir().getAbsolutePath(), "Autopilot"), "Resource").getPath();
        }
        return mResourceDir;
    }

    /**
     * Two resources with the same URL map to the same file within one resourceDir, which is what
     * lets downloadMissing skip files already on disk.
     */
    public final String getLocalPath(String resource, String resourceDir) {
        String md5 = Md5Util.stringMd5(resource);
        String extension = getFileExtension(resource);
        if (TextUtils.isEmpty(md5)) {
            return "";
        }

        return new File(new File(getResourceDir(), resourceDir), md5 + extension).getAbsolutePath();
    }

    public String getFileExtension(String filePath) {
        // Takes the text after the last dot of the last path segment. A URL ending in a.png gives
        // ".png", one ending in a.png?x=1 gives ".png?x=1", and one with no dot gives "".
        String fileName = new File(filePath).getName();
        int dotPosition = fileName.lastIndexOf('.');
        if (dotPosition != -1) {
            return fileName.substring(dotPosition);
        }
        return "";
    }

    public final void downloadMissing(final List<Resource> resources, final String resourceDir, final Runnable complete) {
        // An empty dir name, or a dir that can't be created, returns without running complete.
        if (TextUtils.isEmpty(resourceDir)) {
            return ;
        }

        File file = new File(getResourceDir(), resourceDir);
        if (!file.exists() && !file.mkdirs()) {
            return ;
        }

        // Shared by all the callbacks below and touched again when they fire. onError leaves its
        // handle in the set, so complete runs only if every queued download succeeds.
        final Set<ResourceTaskHandle> set = new HashSet<>();
        boolean queued = false;
        for (final Resource resource : resources) {
            if (resource.getFilePathType() == Resource.FILE_PATH_TYPE_ASSETS) {
                continue;
            }

            final File targetFile = new File(getLocalPath(resource.getUrl(), resourceDir));
            if (targetFile.exists()) {
                continue;
            }

            final ResourceTaskHandle resourceTaskHandle = new ResourceTaskHandle(resource, targetFile.getPath());
            resourceTaskHandle.setCallback(new TaskCallback() {
                @Override
                public void onSuccess() {
                    set.remove(resourceTaskHandle);
                    // Runs when the last pending handle is removed, so complete fires once after
                    // all queued downloads succeed.
                    if (set.isEmpty() && complete != null) {
                        complete.run();
                    }
                    AutoPilotLogger.log("Autopilot-Resource", "Download resource(" + resource.getUrl() + ") to file(" + targetFile.getPath() + ") succeed");
                }

                @Override
                public void onError(ErrorInfo error) {
                    AutoPilotLogger.log("Autopilot-Resource", "Download resource(" + resource.getUrl() + ") to file(" + targetFile.getPath() + ") failed : " + error);
                }
            });
            resourceTaskHandle.setDir(resourceDir);
            set.add(resourceTaskHandle);

            mTaskQueue.enqueue(resourceTaskHandle);
            queued = true;
        }
        // Nothing was missing: the resources are all at hand already.
        if (!queued && complete != null) {
            complete.run();
        }
    }

    public final void deleteRecursively(File file) {
        // Children are removed first, because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            final File[] children = file.listFiles();

            for (File child: children) {
                deleteRecursively(child);
            }
        }

        file.delete();
    }

    public String                           mResourceDir = null;
    public Context                          mContext = null;
    public TaskQueue                        mTaskQueue;

    /**
     * Created eagerly, so getInstance never returns null; callers still need init before use.
     */
    @SuppressLint("StaticFieldLeak")
    public static final ResourceManager     INSTANCE = new ResourceManager();
}
