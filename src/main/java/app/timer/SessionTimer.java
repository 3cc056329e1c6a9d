/*
 * Remembers only the latest task and handler, so stop removes that one alone. A task posted by an
 * earlier start stays queued unless it was stopped first.
 */
package app.timer;

import android.os.Handler;

/**
 * One delayed task on a handler: start posts it, stop takes it back (also before any start).
 */
public class SessionTimer {

    private Handler handler;
    private Runnable task;

    public void start(Runnable task, Handler handler, long delayMillis) {
        this.task = task;
        this.handler = handler;
        handler.postDelayed(task, delayMillis);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }
}
