/*
 * Holds waiting and running handles under the queue's lock and promotes waiting ones in FIFO order
 * whenever a slot is free. A slot is released by the task's end hook, not when start returns. A
 * task whose start hands work to another thread therefore keeps its slot until it reports
 * finishTask, fail or cancel.
 */
package app.autopilot.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks on a pool, at most maxRunning of them at a time: a task counts as running from
 * its start until it reports its end.
 */
public class TaskQueue {

    private final int maxRunning;
    private final ExecutorService executor;
    private final List<TaskHandle> waiting = new ArrayList<>();
    private final List<TaskHandle> running = new ArrayList<>();

    public TaskQueue(int maxRunning) {
        this.maxRunning = maxRunning;
        // newFixedThreadPool rejects zero or negative sizes, so maxRunning must be at least 1.
        executor = Executors.newFixedThreadPool(maxRunning);
    }

    public void submit(BaseTask task) {
        enqueue(new TaskHandle(task));
    }

    /**
     * A handle whose task is already waiting or running is dropped.
     */
    public synchronized void enqueue(TaskHandle handle) {
        // Identity check against both lists. A task that has ended and left the running list may
        // be submitted again.
        for (TaskHandle queued : all()) {
            if (queued.isSameTask(handle)) {
                return;
            }
        }
        waiting.add(handle);
        runNext();
    }

    /**
     * Cancels the waiting and running tasks tagged with this directory.
     */
    public synchronized void removeTasks(String dir) {
        // Iterates a copy from all(), because cancelling a running task runs its end hook. That
        // hook removes the task from running and may promote waiting handles inside this same
        // loop. The lock is reentrant, so the nested call proceeds.
        for (TaskHandle handle : all()) {
            if (TextUtils.equals(handle.dir, dir)) {
                waiting.remove(handle);
                // A waiting task has no end hook yet, so cancel only sets its flag; a running one
                // frees its slot at once.
                handle.task.cancel();
            }
        }
    }

    private List<TaskHandle> all() {
        List<TaskHandle> all = new ArrayList<>(running);
        all.addAll(waiting);
        return all;
    }

    private synchronized void runNext() {
        while (running.size() < maxRunning && !waiting.isEmpty()) {
            final TaskHandle handle = waiting.remove(0);
            running.add(handle);
            // The hook is set before the task is handed to the pool, so even a task that ends at
            // once finds it.
            handle.task.onDone = new Runnable() {
                @Override
                public void run() {
                    synchronized (TaskQueue.this) {
                        running.remove(handle);
                        runNext();
                    }
                }
            };
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A task cancelled between promotion and this thread picking it up is skipped;
                    // cancel has already freed its slot.
                    if (!handle.task.canceled) {
                        handle.task.start();
                    }
                }
            });
        }
    }
}
