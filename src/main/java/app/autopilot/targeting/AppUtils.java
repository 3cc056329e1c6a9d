/*
 * Answers the environment questions of the autopilot engine. The logging, debug and internal-build
 * checks all come down to the manifest's debuggable flag, so one build setting switches them
 * together. The rest are fixed answers or small wrappers over platform calls.
 */
package app.autopilot.targeting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    /**
     * Logging is on in a debuggable build.
     */
    public static boolean isLogEnabled(Context context) {
        // FLAG_DEBUGGABLE is set when the app is built as debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean shouldInitRtot(Context context) {
        return true;
    }

    /**
     * The console test mode of the autopilot; this app has no console, so it is off.
     */
    public static boolean isDevMode(Context context) {
        return false;
    }

    public static boolean isDebug(Context context) {
        return isLogEnabled(context);
    }

    public static boolean isDebugBuild(Context context) {
        return isLogEnabled(context);
    }

    /**
     * An internal (debuggable) build signs with the internal key and shows the server's warnings.
     */
    public static boolean isInternalBuild(Context context) {
        return isLogEnabled(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing connectivity service and no active network count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static boolean isSampled(double ratio) {
        // Math.random() lies in [0, 1), so a ratio of 0 never samples, 1 always does and 0.25 does
        // about a quarter of the time.
        return Math.random() < ratio;
    }

    /**
     * Rule cases ("rule-" in the id) are kept from users outside the sample.
     */
    public static boolean isBlockedCase(String caseId) {
        // The marker may sit anywhere in the id, so "x-rule-1" is blocked as well.
        return caseId.contains("rule-");
    }

    public static String getLanguage() {
        // Only the language code of the default locale, without its country.
        return Locale.getDefault().getLanguage();
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // A null permission means receivers need no permission to get the broadcast.
        context.sendBroadcast(intent, getBroadcastPermission(context));
    }

    /**
     * The engine's broadcasts stay inside the app (they name its package) and need no permission.
     */
    public static String getBroadcastPermission(Context context) {
        return null;
    }
}
