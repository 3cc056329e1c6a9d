/*
 * Downloads one resource URL to a target path with HttpDownloader, writing first into a temp file
 * named after the target with ".resource_download_tmp" appended. When the download completes, the
 * task checks the HTTP result, then the MD5 checksum if the resource has one, then renames the
 * temp file onto the target. A failed check deletes the temp file and reports through fail, and
 * success calls finishTask. A file appears under the target name only after every check has
 * passed.
 */
package app.resource.download;

import android.text.TextUtils;

import app.autopilot.download.HttpDownloader;
import app.autopilot.targeting.Md5Util;
import app.util.ErrorInfo;
import app.autopilot.task.BaseTask;

import java.io.File;

import net.vallara.autopilot.core.resource.Resource;

/**
 * Task for downloading resource
 */

public class ResourceDownloadTask extends BaseTask {
    public ResourceDownloadTask(Resource resource, String targetFilePath) {
        mResource = resource;
        mTargetFilePath = targetFilePath;
    }

    @Override
    public void cancel() {
        if (mDownloader != null) {
            // The in-flight download is cancelled before the base task is marked cancelled.
            mDownloader.cancel();
        }
        super.cancel();
    }

    @Override
    public void start() {
        // An empty URL fails at once, before any downloader or temp file exists.
        if (TextUtils.isEmpty(mResource.getUrl())) {
            fail(new ErrorInfo(-1, "Resource's url is empty"));
            return ;
        }

        mDownloader = new HttpDownloader(mResource.getUrl());
        final File tempFile = new File(mTargetFilePath + ".resource_download_tmp");
        mDownloader.setTargetFile(tempFile);
        mDownloader.setListener(new HttpDownloader.DownloadListener() {
            @Override
            public void onSuccess(HttpDownloader downloader) {
                ErrorInfo error = null;
                if (!downloader.isSuccessful()) {
                    error = new ErrorInfo(-1, "download failed with response code '" + downloader.getResponseCode() + "'");
                } else if (!TextUtils.isEmpty(mResource.getChecksum()) && !TextUtils.equals(mResource.getChecksum(), Md5Util.fileMd5(tempFile.getAbsolutePath()))) {
                    error = new ErrorInfo(-1, "The download file's md5 != checksum(" + mResource.getChecksum() + ")");
                } else if (!tempFile.renameTo(new File(mTargetFilePath))) {
                    error = new ErrorInfo(-1, "Rename from (" + tempFile.getAbsolutePath() + ") to (" + mTargetFilePath + ") failed");
                } else {
                    finishTask();
                    return ;
                }

                // Reached for each of the three failures above, so no partial or unverified file
                // is left behind.
                tempFile.delete();
                fail(error);
            }

            @Override
            public void onError(HttpDownloader downloader, ErrorInfo error) {
                fail(error);
            }
        });

        mDownloader.start();
    }

    public Resource getResource() {
        return mResource;
    }

    public String getFilePath() {
        return mTargetFilePath;
    }

    public Resource                 mResource;
    public String                   mTargetFilePath;
    public HttpDownloader           mDownloader;
}
