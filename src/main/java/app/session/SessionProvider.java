/*
 * Dispatches call() requests by method name. Activity start, stop and forced end go to the session
 * tracker in this package. The session questions read the autopilot's record,
 * app.autopilot.config.SessionManager. onCreate hooks that record's session start to keep an
 * upgrade flag in the default preference file, so the upgrade answer is false until a session has
 * started. Unknown names return null, and the three actions return an empty Bundle.
 */
package app.session;

import android.os.Bundle;

import app.common.PrefsStore;
import app.util.AppContext;
import app.util.CallProvider;
import app.util.HandlerHub;

/**
 * The "<package>.framework_session" provider that SessionClient calls: activity start and stop
 * and the forced end go to the session tracker (SessionManager), the questions about sessions are
 * answered from the autopilot's session record.
 */
public class SessionProvider extends CallProvider {

    @Override
    public boolean onCreate() {
        // A session whose app version differs from the last session's is the first since an
        // upgrade.
        app.autopilot.config.SessionManager.getInstance().addSessionStartListener(() -> {
            PrefsStore prefs = PrefsStore.getDefault();
            int version = AppContext.getLatestInfo().versionCode;
            // The stored version defaults to the current one, so the very first session reports no
            // upgrade. With 41 stored and 42 running, the flag becomes true; the next session
            // finds 42 and clears it.
            prefs.putBoolean("first_session_since_upgrade", prefs.getInt("session_version_code", version) != version);
            prefs.putInt("session_version_code", version);
        });
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SessionManager tracker = SessionManager.getInstance();
        app.autopilot.config.SessionManager record = app.autopilot.config.SessionManager.getInstance();
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_ON_ACTIVITY_START":
                // The tracker gets no Activity here; only the event itself crosses the call.
                tracker.onActivityStart(null);
                break;
            case "METHOD_ON_ACTIVITY_STOP":
                // A missing extras Bundle or key counts as not back pressed.
                tracker.onActivityStop(null, extras != null && extras.getBoolean("EXTRA_IS_BACK_PRESSED"));
                break;
            case "METHOD_FORCE_END_SESSION":
                // Posted to the worker handler rather than run on the calling thread, so call
                // returns before the session ends.
                HandlerHub.getInstance().getWorkerHandler().post(tracker::forceEndSession);
                break;
            case "METHOD_IS_SESSION_START":
                result.putBoolean("EXTRA_IS_SESSION_START", record.isSessionActive());
                break;
            case "METHOD_GET_TOTAL_USAGE_SECONDS":
                result.putFloat("EXTRA_TOTAL_USAGE_SECONDS", record.totalUsageSeconds);
                break;
            case "METHOD_GET_FIRST_SESSION_START_TIME":
                result.putLong("EXTRA_TIME", record.firstSessionStartTime);
                break;
            case "METHOD_GET_CURRENT_SESSION_ID":
                // The session count serves as the current session id, so the first session has id
                // 1, which the installation check below tests.
                result.putInt("EXTRA_SESSION_ID", record.getSessionCount());
                break;
            case "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION":
                result.putBoolean("EXTRA_IS_FIRST_SESSION", record.getSessionCount() == 1);
                break;
            case "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE":
                result.putBoolean("EXTRA_IS_FIRST_SESSION", PrefsStore.getDefault().getBoolean("first_session_since_upgrade", false));
                break;
            default:
                return null;
        }
        return result;
    }
}
