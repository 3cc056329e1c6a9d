/*
 * Looks up the app's own PackageInfo on each call and falls back to 0 or an empty name when the
 * package is not found. getAppVersion and getVersionCode give the same number, and the SDK version
 * is a fixed constant that ignores the context.
 */
package app.autopilot.targeting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version facts of the app for the autopilot requests.
 */
public class AppInfo {

    private static final String SDK_VERSION = "4.0";

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask for no extra sections, which the version fields don't need.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
