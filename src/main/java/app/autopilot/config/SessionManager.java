/*
 * Tracks app sessions by counting started activities: onActivityStart opens a session when the
 * count leaves 0, and onActivityStop ends it when the count returns to 0. Starting a session draws
 * a new session id and increments the persisted session count. Ending one stores the end time,
 * version info and accumulated usage seconds through AutoPilotPrefs. Each start or end sends a
 * broadcast limited to this package and calls the registered listeners on the main thread. init
 * must run first, because both paths use the stored context, and disable turns the activity
 * callbacks into no-ops.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;

import java.util.ArrayList;
import java.util.UUID;

public class SessionManager {
    public static SessionManager INSTANCE = new SessionManager();
    /**
     * Started activities not yet stopped; onActivityStop keeps it at 0 or above.
     */
    public int activityCounter;
    public ArrayList<SessionStartListener> sessionStartListeners = new ArrayList<SessionStartListener>();
    public ArrayList<SessionEndListener> sessionEndListeners = new ArrayList<SessionEndListener>();

    public boolean sessionActive = false;
    public String sessionId;
    public Context context;

    public long firstSessionStartTime;
    public long lastSessionEndTime;
    public int sessionCount;
    public float totalUsageSeconds;
    public boolean versionSaved;

    /**
     * Checked at the top of both activity callbacks; nothing in this class clears it once set.
     */
    public volatile boolean disabled = false;

    public long currentSessionStartTime;

    public static synchronized SessionManager getInstance() {
        return INSTANCE;
    }

    public void clearSessionId() {
        this.sessionId = null;
    }

    /**
     * Loads the persisted first-start time, last-end time and usage total, so saveSessionInfo adds
     * to the stored total instead of restarting from 0.
     */
    public void init(Context context) {
        this.context = context;
        firstSessionStartTime = AutoPilotPrefs.getFirstSessionStartTime(context);
        lastSessionEndTime = AutoPilotPrefs.getLastSessionEndTime(context);
        totalUsageSeconds = AutoPilotPrefs.getTotalUsageSeconds(context);
    }


    public static interface SessionStartListener {
        public void onSessionStart();
    }

    public void addSessionStartListener(SessionStartListener sessionListener) {
        sessionStartListeners.add(sessionListener);
    }

    public static interface SessionEndListener {
        public void onSessionEnd();
    }

    public void addSessionEndListener(SessionEndListener sessionListener) {
        sessionEndListeners.add(sessionListener);
    }

    public void disable() {
        disabled = true;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    /**
     * Rounds elapsed time to the nearest second by adding 500 ms before integer division, so 2,600
     * ms gives 3. The start time is not reset at session end, so after an end this still counts
     * from the last start.
     */
    public double getCurrentSessionDuration() {
        if (currentSessionStartTime == 0)
            return 0;
        else {
            return (System.currentTimeMillis() - currentSessionStartTime + 500) / 1000L;
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Increments the stored count, so a saved 4 becomes session 5, and sets the first start time
     * only when none was loaded or saved.
     */
    public final void startNewSession() {
        currentSessionStartTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
        sessionCount = AutoPilotPrefs.getTotalSessionCount(context) + 1;
        AutoPilotPrefs.saveTotalSessionCount(context, sessionCount);

        AutoPilotLogger.info("AutopolitSessionMgr", "loadSessionInfo(), session id = " + sessionCount);

        if (firstSessionStartTime <= 0) {
            firstSessionStartTime = currentSessionStartTime;
            AutoPilotPrefs.saveFirstSessionStartTime(context, firstSessionStartTime);
        }
    }

    public synchronized void onActivityStart() {
        if (disabled)
            return;
        AutoPilotLogger.info("AutopolitSessionMgr", "onActivityStart()-start thread id = "
                + Thread.currentThread().getId());

        // Only the move from 0 to 1 opens a session; overlapping activity starts just raise the
        // count.
        if (activityCounter == 0) {
            startSession();
        }
        activityCounter++;

        AutoPilotLogger.info("AutopolitSessionMgr", "onActivityStart()-end, activityCounter = " + activityCounter
                + ", thread id = " + Thread.currentThread().getId());
    }

    public synchronized void onActivityStop() {
        if (disabled)
            return;

        AutoPilotLogger.info("AutopolitSessionMgr", "onActivityStop()-start, activity counter = "
                        + activityCounter + ", thread id = " + Thread.currentThread().getId());

        activityCounter--;

        // An unmatched stop would push the count below 0; clamping it lets the next start still
        // see 0 and open a session.
        if (activityCounter < 0) {
            activityCounter = 0;
            AutoPilotLogger.error("AutopolitSessionMgr", "ERROR: activity count < 0 !!!");
        }

        // A stop with no session running ends none again.
        if (activityCounter == 0 && sessionActive) {
            endSession();
        }

        AutoPilotLogger.info("AutopolitSessionMgr", "onActivityStop()-end, activityCounter = " + activityCounter
                + ", thread id = " + Thread.currentThread().getId());
    }


    /**
     * Version info is written once per instance. The duration uses long division before it becomes
     * a float, so 2,600 ms adds 2.0 seconds.
     */
    public final void saveSessionInfo() {
        if (!versionSaved) {
            AutoPilotPrefs.saveAppAndOsVersion(context);
            versionSaved = true;
        }

        lastSessionEndTime = System.currentTimeMillis();
        AutoPilotPrefs.saveLastSessionEndTime(context, lastSessionEndTime);

        float sessionDuration = (lastSessionEndTime - currentSessionStartTime) / 1000L;
        totalUsageSeconds += sessionDuration;
        AutoPilotPrefs.saveTotalUsageSeconds(context, totalUsageSeconds);

        AutoPilotLogger.info("AutopolitSessionMgr", "saveSessionInfo(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDuration);
    }

    /**
     * Returns early while a session is active, so a repeated start neither draws a new id nor
     * counts twice.
     */
    public synchronized void startSession() {
        if (sessionActive) {
            AutoPilotLogger.warn("AutopolitSessionMgr", "startSession(), duplicated session START!, thread id = "
                    + Thread.currentThread().getId());
            return;
        }

        AutoPilotLogger.info("AutopolitSessionMgr", "startSession(), start, thread id = "
                + Thread.currentThread().getId());

        sessionActive = true;
        startNewSession();

        AutoPilotLogger.info("AutopolitSessionMgr", "startSession(), notify session start");

        // send local broadcast
        if (context != null) {
            Intent intent = new Intent("net.vallara.autopilot.SESSION_START");
            intent.setPackage(context.getPackageName());
            AppUtils.sendBroadcast(context, intent);
        }

        // notify listeners
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Iterates a copy so a listener may register others during its callback without
            // disturbing this loop; null entries are skipped.
            for (SessionStartListener listener : new ArrayList<SessionStartListener>(sessionStartListeners)) {
                if (null != listener) {
                    listener.onSessionStart();
                }
            }
        } else {
            // Off the main thread the callbacks are posted, so they run after this method returns
            // and releases the lock.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SessionStartListener listener : new ArrayList<SessionStartListener>(sessionStartListeners)) {
                        if (null != listener) {
                            listener.onSessionStart();
                        }
                    }
                }
            });
        }

        AutoPilotLogger.info("AutopolitSessionMgr", "startSession(), stop, thread id = "
                + Thread.currentThread().getId());
    }


    /**
     * Resets the counter so a direct call, not only one from onActivityStop, leaves no stale
     * count. It needs init to have set context, which the broadcast below reads.
     */
    public synchronized void endSession() {
        AutoPilotLogger.info("AutopolitSessionMgr", "endSession(), start, thread id = "
                + Thread.currentThread().getId());

        activityCounter = 0; // just to make it ZERO, since we come here when Zero as well.
        // Totals are saved before sessionActive is cleared, using the start time of the session
        // that is ending.
        saveSessionInfo();
        sessionActive = false;


        AutoPilotLogger.info("AutopolitSessionMgr", "endSession(), notify session end");

        // send local broadcast
        Intent intent = new Intent("net.vallara.autopilot.SESSION_END");
        intent.setPackage(context.getPackageName());
        AppUtils.sendBroadcast(context, intent);

        // notify listeners
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (SessionEndListener listener : new ArrayList<SessionEndListener>(sessionEndListeners)) {
                listener.onSessionEnd();
            }
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SessionEndListener listener : new ArrayList<SessionEndListener>(sessionEndListeners)) {
                        listener.onSessionEnd();
                    }
                }
            });
        }

        AutoPilotLogger.info("AutopolitSessionMgr", "endSession(), stop, thread id = "
                + Thread.currentThread().getId());
    }

}
