/*
 * The success-or-error notice a BaseTask gives its owner when it ends uncancelled.
 */
package app.autopilot.task;

import app.util.ErrorInfo;

public interface TaskCallback {
    void onSuccess();

    void onError(ErrorInfo error);
}
