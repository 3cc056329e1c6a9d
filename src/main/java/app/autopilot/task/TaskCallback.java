package app.autopilot.task;

import app.util2.ErrorInfo;

public interface TaskCallback {
    void onSuccess();

    void onError(ErrorInfo error);
}
