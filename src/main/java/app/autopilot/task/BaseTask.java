/*
 * Gives each task volatile status flags that other threads can read, an optional callback, and a
 * one-shot end hook that TaskQueue installs to free the task's slot. Every way a task ends,
 * whether finishTask, fail or cancel, passes through done, which runs and clears that hook.
 */
package app.autopilot.task;

import app.util.ErrorInfo;

/**
 * A piece of background work of the autopilot engine that ends once, in success or failure.
 * Success is reported by finishTask (also named runFetch), failure by fail (also named
 * notifyFailure); a cancelled task reports nothing.
 */
public abstract class BaseTask {

    public volatile boolean finished;
    public volatile boolean canceled;
    public volatile float progress;
    private TaskCallback callback;
    /** Set by the TaskQueue that runs the task, told once the task is over. */
    Runnable onDone;

    public abstract void start();

    public void execute() {
        // Calls start on the caller's thread with no queue, so no end hook is involved unless one
        // was set.
        start();
    }

    public void cancel() {
        // The flag is set before done, so a later finishTask or fail from the still-working start
        // skips the callback but still marks the task finished.
        canceled = true;
        done();
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void updateProgress(float progress) {
        this.progress = progress;
    }

    public void finishTask() {
        finished = true;
        if (!canceled && callback != null) {
            callback.onSuccess();
        }
        done();
    }

    public void runFetch() {
        finishTask();
    }

    public void fail(ErrorInfo error) {
        finished = true;
        if (!canceled && callback != null) {
            callback.onError(error);
        }
        done();
    }

    public void notifyFailure(ErrorInfo error) {
        fail(error);
    }

    private void done() {
        // Reading and clearing the hook before running it means a second end report, such as
        // finishTask after cancel, finds null and does not release the queue slot again.
        Runnable listener = onDone;
        onDone = null;
        if (listener != null) {
            listener.run();
        }
    }
}
