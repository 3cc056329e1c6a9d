/*
 * Adapts HttpRequest to the listener and getter names of the autopilot engine: each engine
 * listener is wrapped in HttpRequest's own listener type and is handed this downloader rather than
 * the plain request. start() chooses the thread that will receive the callbacks, and execute()
 * switches to running inline when start() was never used.
 */
package app.autopilot.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.autopilot.config.EventConfigHandler;
import app.http.HttpConstants;
import app.http.HttpRequest;
import app.util.ErrorInfo;

/**
 * The autopilot's download request: an app.http.HttpRequest with the listener and getter names
 * the engine uses. Started from a thread without a looper, it reports on the engine's handler
 * thread; execute() on a request that was not started runs inline.
 */
public class HttpDownloader extends HttpRequest {

    public interface ProgressListener {
        void onProgress(HttpDownloader task, byte[] buffer, long completeSize, long totalSize);
    }

    public interface DownloadListener {
        void onSuccess(HttpDownloader task);

        void onError(HttpDownloader task, ErrorInfo error);
    }

    public HttpDownloader(String url) {
        super(url);
    }

    public HttpDownloader(String url, HttpConstants.HttpMethod method) {
        super(url, method);
    }

    public void setTargetFile(File file) {
        config.downloadFile = file;
    }

    /**
     * setDownloadListener is the same call; the request's success and failure map to onSuccess and
     * onError.
     */
    public void setListener(final DownloadListener listener) {
        setFinishListener(new ResultListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                listener.onSuccess(HttpDownloader.this);
            }

            @Override
            public void onFailure(HttpRequest request, ErrorInfo e) {
                listener.onError(HttpDownloader.this, e);
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        setListener(listener);
    }

    /**
     * Each received body chunk is passed on with the bytes so far and the total.
     */
    public void setProgressListener(final ProgressListener listener) {
        setDataListener(new BodyListener() {
            @Override
            public void onBody(HttpRequest request, byte[] body, long curLength, long totalLength) {
                listener.onProgress(HttpDownloader.this, body, curLength, totalLength);
            }
        });
    }

    /**
     * Both timeouts go to HttpRequest's one setTimeout.
     */
    public void setConnectTimeout(int milSec) {
        setTimeout(milSec);
    }

    public void setReadTimeout(int milSec) {
        setTimeout(milSec);
    }

    @Override
    public void start() {
        // myLooper() is null on a plain thread, and only then does the engine's handler thread
        // take the callbacks.
        Looper looper = Looper.myLooper();
        startOn(new Handler(looper != null ? looper : EventConfigHandler.getHandler().getLooper()));
    }

    @Override
    public ErrorInfo execute() {
        // A null handler means startOn never ran; runSync makes the request run on the calling
        // thread.
        if (handler == null) {
            runSync = true;
        }
        return super.execute();
    }

    public int getResponseCode() {
        return getStatusCode();
    }

    public String getBody() {
        return getResponseText();
    }

    public String getErrorMessage() {
        // Empty rather than null when there is no error.
        return error == null ? "" : error.getMessage();
    }
}
