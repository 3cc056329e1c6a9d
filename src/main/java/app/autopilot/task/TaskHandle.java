/*
 * Handles are compared by task identity, never by tag, and the tag can change after queueing.
 */
package app.autopilot.task;

/**
 * A task as queued in a TaskQueue, with the directory tag its removal goes by.
 */
public class TaskHandle {

    public final BaseTask task;
    /**
     * Null until setDir; TaskQueue.removeTasks(null) matches such untagged handles, since
     * TextUtils.equals treats two nulls as equal.
     */
    public String dir;

    public TaskHandle(BaseTask task) {
        this.task = task;
    }

    /**
     * A queue holds no two handles of the same task.
     */
    public boolean isSameTask(TaskHandle taskHandle) {
        return taskHandle.task == task;
    }

    public void setCallback(TaskCallback callback) {
        task.setTaskCallback(callback);
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
