/*
 * Callback run when the user asks to retry after a network error.
 */
package app.status;

public interface RetryListener {

  void onRetry();
}
