/*
 * Shows a one-time alert for the remote config's rtot topic when a session starts. init stores the
 * context and registers a start listener on SessionManager; each session start then runs
 * tryShowAlert. That method gives up unless the alert was never shown, a topic id exists, the
 * optional date range holds and the variation has a body. After showing the alert it logs the
 * event and sets the shown flag in AutoPilotPrefs.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.autopilot.AutopilotHelper;
import app.autopilot.TopicLogger;
import app.autopilot.targeting.DateRangeUtils;

import net.vallara.autopilot.rtot.TestAlertActivity;

public class RtotAlertManager {
    @SuppressLint("StaticFieldLeak")
    public static final RtotAlertManager INSTANCE = new RtotAlertManager();
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static RtotAlertManager getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first call stores the context and registers the listener; later calls return at
     * once, so the listener is added a single time.
     */
    public void init(Context context) {
        if (appContext != null)
            return;

        appContext = context;

        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.addSessionStartListener(new SessionManager.SessionStartListener() {
            @Override
            public void onSessionStart() {
                if (isEnabled()) {
                    tryShowAlert(RtotAlertManager.getAppContext());
                }
            }
        });
    }

    /**
     * The context is not used; the alert's topic is the remote config's rtot topic.
     */
    public static String getAlertTopicId(Context context) {
        RemoteConfig config = RemoteConfig.getInstance();
        return config.getRpTopicId();
    }

    public static void tryShowAlert(Context context) {
        if (context == null) {
            return;
        }
        if (AutoPilotPrefs.isRtotShown(context)) {
            return;
        }

        String topicId = getAlertTopicId(context);
        if (TextUtils.isEmpty(topicId))
            return;

        String startTime = "";
        String endTime = "";
        try {
            startTime = AutopilotHelper.getVariationOrDefault(topicId, "start_time", "");
            endTime = AutopilotHelper.getVariationOrDefault(topicId, "end_time", "");
        } catch (Throwable throwable) {
            // If either lookup throws, endTime is cleared, so the date range check below is
            // skipped.
            endTime = "";
        }

        // the date range only applies when both ends are given
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            if (!DateRangeUtils.isInDateRange(startTime, endTime)) {
                return;
            }
        }

        String body = AutopilotHelper.getVariationOrDefault(topicId, "body", "");
        if (body.isEmpty()) {
            return;
        }

        // Showing, logging and then setting the flag makes every later call stop at the
        // isRtotShown check.
        TestAlertActivity.show(context, topicId);
        TopicLogger.logTopicEvent(topicId, "show");
        AutoPilotPrefs.saveRtotShown(context, true);
    }
}
