/*
 * Forwards a LogEventTask's name, params and meta to TridentLogManager.dispatchLogEvent, which
 * does the actual logging.
 */
package app.ads.core.report;

public class LogEventRunnable implements Runnable {
    private final LogEventTask task;

    public LogEventRunnable(LogEventTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TridentLogManager.dispatchLogEvent(this.task.manager, this.task.eventName, task.params, task.meta);
    }
}
