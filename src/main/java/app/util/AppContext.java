/*
 * Static holder for the process-wide context, plus a launch record for each process. setContext or
 * setApplication must run before getApplication and the launch getters, which read context.
 * getFirstInfo and getLatestInfo both trigger recordLaunch. On its first call, recordLaunch
 * increments a stored launch counter and remembers which launch and version came first.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import com.crashlytics.android.core.CrashlyticsCore;

public class AppContext {

    public static Application getApplication() {
        try {
            // A context that is not an Application makes the cast throw ClassCastException, which
            // is caught here, so the result is null.
            return (Application) context;
        } catch (Throwable e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                //ignored
            }
            return null;
        }
    }

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    private static Application application;

    /** Sets the application as the context; false when this application was set before. */
    public static synchronized boolean setApplication(Application app) {
        // context is set even when the same application is passed again; only the return value
        // tells a repeat apart.
        context = app;
        if (application == app) {
            return false;
        }
        application = app;
        return true;
    }

    public interface UserIdListener {
        void onUserId(String userId);
    }

    private static final List<UserIdListener> userIdListeners = new ArrayList<>();

    /** Listeners told of the customer user id once the app has one. */
    public static void registerUserIdListener(UserIdListener listener) {
        userIdListeners.add(listener);
    }

    /** A start of the app: its number, counted from 1, and the app's version then. */
    public static class LaunchInfo {
        public int launchId;
        public int versionCode;
        public String versionName;
    }

    private static LaunchInfo firstInfo;
    private static LaunchInfo latestInfo;

    /** The first start the app recorded, kept from then on. */
    public static LaunchInfo getFirstInfo() {
        recordLaunch();
        return firstInfo;
    }

    /** This start. */
    public static LaunchInfo getLatestInfo() {
        recordLaunch();
        return latestInfo;
    }

    /** Counts this start of the app's process once and keeps the first one's version. */
    private static synchronized void recordLaunch() {
        // latestInfo serves as the done flag. The method is synchronized, so concurrent first
        // calls record a single launch.
        if (latestInfo != null) {
            return;
        }
        PrefsStore prefs = PrefsStore.getInstance("app.launches");
        latestInfo = new LaunchInfo();
        // Example: a stored launch_id of 2 gives launchId 3, which is written back below. On the
        // very first launch, the stored default 0 gives 1.
        latestInfo.launchId = prefs.getInt("launch_id", 0) + 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            latestInfo.versionCode = info.versionCode;
            latestInfo.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // versionName stays null here, and -1 becomes the stored first version if the lookup
            // fails on the first launch.
            latestInfo.versionCode = -1;
        }
        prefs.putInt("launch_id", latestInfo.launchId);
        // A first_launch_id of 0 means no first launch is stored yet, so the values stored now are
        // never overwritten later.
        if (prefs.getInt("first_launch_id", 0) == 0) {
            prefs.putInt("first_launch_id", latestInfo.launchId);
            prefs.putInt("first_version_code", latestInfo.versionCode);
            prefs.putString("first_version_name", latestInfo.versionName);
        }
        firstInfo = new LaunchInfo();
        // firstInfo is read back from the store, so it describes the launch that first ran this
        // code, which is this one only on that launch.
        firstInfo.launchId = prefs.getInt("first_launch_id", 0);
        firstInfo.versionCode = prefs.getInt("first_version_code", -1);
        firstInfo.versionName = prefs.getString("first_version_name", null);
    }
}
