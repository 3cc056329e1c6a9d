/*
 * Mutable data holder for one task row, filled by TaskDialogFragment and read by TaskItemView,
 * which also sets its status when claimed.
 */
package app.task.dialog;

public class TaskInfo {
    public int id;
    public String name;
    public int rewardType;
    public double rewardValue;
    public int requireTimes;
    public int finishedTimes;
    public int status;
}
