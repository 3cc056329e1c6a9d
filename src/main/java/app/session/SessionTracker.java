/*
 * Only the start and stop callbacks act. Once registered with the Application, every activity
 * reports through SessionClient. When one activity opens another, the new one starts before the
 * old one stops, so the start arrives first. A stop during a configuration change is reported with
 * isFinishing false.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the session provider (through SessionClient) of each activity start and stop; an activity
 * that stops while finishing (back pressed) ends the session at once.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SessionClient.onActivityStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SessionClient.onActivityStop(activity, activity.isFinishing());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
