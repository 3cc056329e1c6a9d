/*
 * Downloads a URL straight into a file through HttpRequest, which runs on the shared worker
 * handler. start() skips the network when the file already exists, reports progress through an
 * optional ProgressListener, and deletes the partial file before reporting any failure. cancel()
 * sets a flag that stops any later start and aborts a request already in flight. A listener must
 * be set before start(), because every outcome calls it.
 */
package lib.media.image.loader.download;

import android.content.Context;

import app.http.HttpRequest;
import app.util.ErrorInfo;
import app.util.HandlerHub;

import java.io.File;

/**
 * Downloads one image URL to its cache file over HttpRequest. The listener hears onNotCached once
 * the file is on disk (to be decoded into the memory cache), onLoaded(error) when it is not.
 */
public class DownloadTask {

    public interface Listener {
        void onNotCached();

        void onLoaded(ErrorInfo errorInfo);
    }

    private final String url;
    private final File file;
    private Listener listener;
    private Downloader.ProgressListener progressListener;
    private HttpRequest request;
    private boolean canceled;

    /**
     * The context is not kept; only the URL and the target path are.
     */
    public DownloadTask(Context context, String url, String filePath) {
        this.url = url;
        this.file = new File(filePath);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProgressListener(Downloader.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void start() {
        if (canceled) {
            return;
        }
        // An existing file counts as already downloaded, with no check of its size or contents.
        if (file.exists()) {
            listener.onNotCached();
            return;
        }
        request = new HttpRequest(url);
        // Points HttpRequest at the target file for the response body.
        request.config.downloadFile = file;
        request.setDataListener(new HttpRequest.BodyListener() {
            @Override
            public void onBody(HttpRequest request, byte[] body, long curLength, long totalLength) {
                if (progressListener != null) {
                    progressListener.onProgress(curLength, totalLength);
                }
            }
        });
        request.setFinishListener(new HttpRequest.ResultListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                // onSuccess also fires for finished requests with a non-success status; those are
                // routed to onFailure with the status code and message, so the file gets deleted.
                if (request.isSuccessful()) {
                    listener.onNotCached();
                } else {
                    onFailure(request, new ErrorInfo(request.getStatusCode(), request.getStatusMessage()));
                }
            }

            @Override
            public void onFailure(HttpRequest request, ErrorInfo e) {
                file.delete();
                listener.onLoaded(e);
            }
        });
        request.startOn(HandlerHub.getInstance().getWorkerHandler());
    }

    public void cancel() {
        // The flag is set before the abort, so a start() that comes later returns at once.
        canceled = true;
        if (request != null) {
            request.cancel();
            // The file is deleted only when a request was made; a file that was already present
            // when start ran is kept.
            file.delete();
        }
    }
}
