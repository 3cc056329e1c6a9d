/*
 * Runs on the requester's handler and decodes the task's file through loadAsync, which checks the
 * memory cache first.
 */
package image.cache;

public class PathLoadRunnable implements Runnable {

    public final LoadCallback callback;

    public PathLoadRunnable(LoadCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.loadTask.loader.loadAsync(callback.loadTask.path, callback.loadTask.listener);
    }
}
