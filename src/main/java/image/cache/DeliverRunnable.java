/*
 * Posted on the requester's handler to pass a download's ErrorInfo to the task's listener, skipped
 * if the loader was cancelled first.
 */
package image.cache;

import app.util.ErrorInfo;

public class DeliverRunnable implements Runnable {

    public final LoadCallback callback;
    public final ErrorInfo info;

    public DeliverRunnable(LoadCallback callback, ErrorInfo errorInfo) {
        this.callback = callback;
        this.info = errorInfo;
    }

    public void run() {
        if (callback.loadTask.loader.cancelled)
            return;
        callback.loadTask.listener.onResult(info);
    }
}
