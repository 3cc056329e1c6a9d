/*
 * Runs each task inline on the caller's thread, wrapping it in a PerfTrace section named after the
 * task.
 */
package lib.task.startup;

import base.compat.os.trace.PerfTrace;

import java.util.List;

/**
 * Runs the startup tasks at once, in order, so each one has finished before the next starts.
 */
public class TaskRunner {

    public static void runAll(List<NamedTask> tasks) {
        for (NamedTask task : tasks) {
            PerfTrace.begin(task.name);
            try {
                task.runnable.run();
            } finally {
                PerfTrace.end();
            }
        }
    }
}
