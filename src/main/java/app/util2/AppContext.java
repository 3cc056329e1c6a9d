package app.util2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import app.common.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import com.crashlytics.android.core.CrashlyticsCore;

public class AppContext {

    public static Application getApplication() {
        try {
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

    /** One launch of the app: its number and the version it ran. */
    public static class LaunchInfo {
        public int launchId;
        public int versionCode = -1;
        public String versionName;
    }

    /** Counts this launch and keeps the first launch's info; called once at the app's start. */
    public static void recordLaunch() {
        PrefsStore prefs = PrefsStore.getDefault();
        prefs.putInt("launch_id", prefs.getInt("launch_id", 0) + 1);
        if (prefs.getInt("first_launch_id", 0) == 0) {
            LaunchInfo latest = getLatestInfo();
            prefs.putInt("first_launch_id", latest.launchId);
            prefs.putInt("first_version_code", latest.versionCode);
            prefs.putString("first_version_name", latest.versionName);
        }
    }

    public static LaunchInfo getFirstInfo() {
        PrefsStore prefs = PrefsStore.getDefault();
        LaunchInfo info = new LaunchInfo();
        info.launchId = prefs.getInt("first_launch_id", 0);
        info.versionCode = prefs.getInt("first_version_code", -1);
        info.versionName = prefs.getString("first_version_name", null);
        return info;
    }

    public static LaunchInfo getLatestInfo() {
        LaunchInfo info = new LaunchInfo();
        info.launchId = PrefsStore.getDefault().getInt("launch_id", 0);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
        } catch (Exception e) {
            // unknown version
        }
        return info;
    }
}
