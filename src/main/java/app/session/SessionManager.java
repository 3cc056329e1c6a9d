/*
 * Tracks whether the app has a visible activity and turns that into session start and end notices.
 * onActivityStart and onActivityStop post their work in order to the shared worker handler, where
 * a count of started activities and the sessionStarted flag are updated. When the count reaches 0,
 * the session ends at once if the home key or back was pressed. Otherwise a SessionTimer is armed
 * that calls forceEndSession unless an activity starts first. Each start and end is sent as a
 * broadcast restricted to this package and posted to EventBus on the main handler.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.crashlytics.android.core.CrashlyticsCore;

import app.events.EventBus;
import app.util.AppContext;
import app.util.HandlerHub;
import app.util.Logger;

import app.timer.SessionTimer;

public class SessionManager {

    private static SessionManager instance = null;

    /**
     * The instance is created on the first call from AppContext's context, so AppContext must hold
     * a context by then.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(AppContext.getContext());
        }
        return instance;
    }

    private Context context;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Replaced by a fresh SessionTimer each time the last activity stops. It is stopped whenever
     * an activity starts or a session ends.
     */
    private SessionTimer sessionTimer;
    private int activityCounter = 0;           //reference count in Activity's onStart() and onStop()
    private boolean sessionStarted = false;    //from the session's start broadcast to its end

    private SessionManager(Context context) {
        this.context = context;
        homeKeyReceiver = new HomeKeyReceiver(context);
        sessionTimer = new SessionTimer();
    }

    private void startSession() {
        Logger.debug("CommonSessionMgr", "startSession(), start, thread id = " + Thread.currentThread().getId());
        sessionStarted = true;
        sendSessionBroadcast("net.acb.diverse.session.SESSION_START");
        HandlerHub.getInstance().getMainHandler().post(() -> EventBus.post("hs.diverse.session.SESSION_START"));
        Logger.debug("CommonSessionMgr", "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    public void onActivityStart(final Activity activity) {
        HandlerHub.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("CommonSessionMgr", "onActivityStart(), start, activity = " + activity + ", thread id = " + Thread.currentThread().getId());
                try {
                    // A pending end timer is cancelled first, so a quick return does not end the
                    // session that is resuming.
                    sessionTimer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable t) {
                        //ignored
                    }
                }

                //if counter is 0, means Activity is from invisible to visible
                if (activityCounter == 0) {
                    // Home-key watching runs only while activities are visible. register also
                    // clears the home-key flag left from the previous visit.
                    homeKeyReceiver.register();
                    Logger.debug("CommonSessionMgr", "onActivityStart(), application goes to front, current time: "
                            + SystemClock.elapsedRealtime() + ", thread id = " + Thread.currentThread().getId());
                    // back before the end timer fired: the session goes on
                    if (!sessionStarted) {
                        startSession();
                    }
                }

                // Example: A starts (0 to 1, session starts), B starts (1 to 2), A stops (2 to 1),
                // B stops (1 to 0, timer armed). If A starts again before the timer fires, the
                // timer is stopped, and because sessionStarted is still true no new start is sent.
                ++activityCounter;
                Logger.debug("CommonSessionMgr", "onActivityStart(), end(), activityCounter = " + activityCounter + ", thread id = " + Thread.currentThread().getId());

            }
        });
    }

    public void onActivityStop(final Activity activity, final boolean isBackPressed) {
        HandlerHub.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("CommonSessionMgr", "onActivityStop(), start, activity counter = " + activityCounter + ", thread id = " + Thread.currentThread().getId());
                --activityCounter;

                // Clamped so that a stop with no matching start, or a stop after forceEndSession
                // reset the counter, cannot leave it negative and keep the next start from seeing
                // 0.
                if (activityCounter < 0) {
                    activityCounter = 0;
                    Logger.error("CommonSessionMgr", "ERROR: activity count < 0 !!!");
                }

                if (activityCounter == 0) {
                    //if counter is 0, means Activity is from visible to invisible
                    homeKeyReceiver.unregister();
                    // The home-key flag is read after unregister, which keeps the value from the
                    // visit that just ended.
                    if (homeKeyReceiver.isHomeKeyPressed() || isBackPressed) {
                        endSession();
                    } else {
                        try {
                            sessionTimer.stop();
                            sessionTimer = new SessionTimer();
                            // The old timer is stopped and a new one armed, so only one end is
                            // ever pending. It fires on the worker handler with the delay 10000
                            // passed to SessionTimer.start.
                            sessionTimer.start(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("CommonSessionMgr", "Trigger Session_end from timer");
                                    forceEndSession();
                                }
                            }, HandlerHub.getInstance().getWorkerHandler(), 10000);
                        } catch (Exception e) {
                            try {
                                CrashlyticsCore.getInstance().logException(e);
                            } catch (Throwable t) {
                                // ignored
                            }
                        }

                    }
                }

                Logger.debug("CommonSessionMgr", "onActivityStop(), end, activityCounter = " + activityCounter
                        + ", isHomeKeyPressed = " + homeKeyReceiver.isHomeKeyPressed() + ", isBackPressed = " + isBackPressed
                        + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    private void sendSessionBroadcast(String action) {
        try {
            Logger.debug("CommonSessionMgr", "notify session , action: " + action);
            Intent intent;
            intent = new Intent(action);
            // setPackage limits delivery to this app's own receivers. FLAG_RECEIVER_FOREGROUND,
            // available from API 16, asks for foreground-priority delivery.
            intent.setPackage(context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            try {
                CrashlyticsCore.getInstance().logException(t);
            } catch (Throwable t1) {
            }
        }
    }

    /**
     * Also called by the end timer, which runs it on the worker handler; other callers run it on
     * their own thread. Resetting the counter makes the next onActivityStart count as coming to
     * the front.
     */
    public void forceEndSession() {
        Logger.debug("CommonSessionMgr", "forceEndSession()");
        activityCounter = 0;
        endSession();
    }

    private void endSession() {
        Logger.debug("CommonSessionMgr", "endSession(), start, thread id = " + Thread.currentThread().getId());

        // Clearing sessionStarted lets the next front transition send a new start. Stopping the
        // timer keeps a pending one from ending the session a second time.
        sessionStarted = false;
        sendSessionBroadcast("net.acb.diverse.session.SESSION_END");
        HandlerHub.getInstance().getMainHandler().post(() -> EventBus.post("hs.diverse.session.SESSION_END"));
        sessionTimer.stop();
        Logger.debug("CommonSessionMgr", "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }
}
