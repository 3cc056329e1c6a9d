/*
 * Pairs a label, which TaskRunner uses as the trace section name, with the work to run.
 */
package lib.task.startup;

public class NamedTask {

    public final String name;
    public final Runnable runnable;

    public NamedTask(String name, Runnable runnable) {
        this.name = name;
        this.runnable = runnable;
    }
}
