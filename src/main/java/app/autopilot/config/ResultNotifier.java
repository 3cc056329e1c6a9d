/*
 * Runnable posted by FetchTask to the result handler; it passes the outcome and the task's fetcher
 * to the task's callback.
 */
package app.autopilot.config;

class ResultNotifier implements Runnable {
  private final FetchTask task;
  private final boolean success;

  ResultNotifier(FetchTask task, boolean result) {
    this.task = task;
    this.success = result;
  }

  @Override
  public void run() {
    task.callback.onResult(success, task.fetcher);
  }
}
