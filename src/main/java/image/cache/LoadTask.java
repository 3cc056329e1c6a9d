/*
 * Runs on the worker handler to start downloading a URL into a file for BitmapLoader.loadImage. It
 * carries the requester's handler and listener for the LoadCallback that receives the download's
 * events.
 */
package image.cache;

import android.content.Context;
import android.os.Handler;

import lib.media.image.loader.download.DownloadTask;
import lib.media.image.loader.download.Downloader;

public class LoadTask implements Runnable {

    public final BitmapLoader loader;
    public final Context context;
    public final String key;
    public final String filePath;
    public final Handler handler;
    public final String path;
    public final LoadListener listener;
    public final Downloader.ProgressListener callback;

    public LoadTask(BitmapLoader loader, Context context, String key, String filePath, Handler handler, String path, LoadListener listener, Downloader.ProgressListener callback) {
        this.loader = loader;
        this.context = context;
        this.key = key;
        this.filePath = filePath;
        this.handler = handler;
        this.path = path;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void run() {
        // key is the URL and filePath the download target. loadImage passes the same value for
        // filePath and path.
        DownloadTask task = new DownloadTask(context, key, filePath);
        task.setListener(new LoadCallback(this));
        task.setProgressListener(callback);
        // Registered before starting so cancelAll can cancel it. Both run on the worker handler.
        loader.pendingTasks.add(task);
        if (loader.dispatcher != null) {
            loader.dispatcher.dispatch(task, true);
        } else {
            task.start();
        }
    }
}
