/*
 * Bridges DownloadTask events back to the requester's handler. onNotCached posts a
 * PathLoadRunnable that decodes the file, and onLoaded posts a DeliverRunnable that reports only
 * the ErrorInfo.
 */
package image.cache;

import lib.media.image.loader.download.DownloadTask;
import app.util.ErrorInfo;

public class LoadCallback implements DownloadTask.Listener {

    public final LoadTask loadTask;

    public LoadCallback(LoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onNotCached() {
        loadTask.handler.post(new PathLoadRunnable(this));
    }

    @Override
    public void onLoaded(ErrorInfo errorInfo) {
        if (loadTask.listener != null) {
            loadTask.handler.post(new DeliverRunnable(this, errorInfo));
        }
    }

}
