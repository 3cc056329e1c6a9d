/*
 * Client-side wrappers forward session calls to a content provider whose authority is the app's
 * package name plus ".framework_session", invoking it by method name through ContentCaller.
 * Activity start and stop notify the provider, one call forces the session to end, and each query
 * method reads a single value from the returned Bundle. Each query falls back to false or zero
 * when no Bundle comes back, so a zero result can mean either no data or no answer.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.util.AppContext;

import app.util.ContentCaller;

public class SessionClient {

    public static Uri getSessionUri (Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session");
    }

    /**
     * Same authority with a /start path, while the calls below use the base URI instead.
     */
    public static Uri getSessionStartUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session/start");
    }

    public static Uri getSessionEndUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session/end");
    }

    public static void onActivityStart(final Activity activity) {
        ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_ON_ACTIVITY_START", null, null);
    }

    /**
     * The back-press flag travels as a Bundle extra that the provider reads under
     * EXTRA_IS_BACK_PRESSED.
     */
    public static void onActivityStop(final Activity activity, boolean isBackPress) {
        Bundle arg = new Bundle();
        arg.putBoolean("EXTRA_IS_BACK_PRESSED", isBackPress);
        ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_ON_ACTIVITY_STOP", null, arg);
    }

    public static void forceEndSession() {
        ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_FORCE_END_SESSION", null, null);
    }

    /**
     * Returns false both when the session has not started and when the provider returns null.
     */
    public static boolean isSessionStart() {
        boolean rst = false;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_IS_SESSION_START", null, null);
        if (result != null) {
            rst = result.getBoolean("EXTRA_IS_SESSION_START");
        }
        return rst;
    }

    /**
     * Usage time is a float number of seconds, and it is 0.0 when no result comes back.
     */
    public static float getTotalUsageSeconds() {
        float rst = 0.0f;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_GET_TOTAL_USAGE_SECONDS", null, null);
        if (result != null) {
            rst = result.getFloat("EXTRA_TOTAL_USAGE_SECONDS");
        }
        return rst;
    }

    public static long getFirstSessionStartTime() {
        long rst = 0L;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_GET_FIRST_SESSION_START_TIME", null, null);
        if (result != null) {
            rst = result.getLong("EXTRA_TIME");
        }
        return rst;
    }

    public static int getCurrentSessionId() {
        int rst = 0;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_GET_CURRENT_SESSION_ID", null, null);
        if (result != null) {
            rst = result.getInt("EXTRA_SESSION_ID");
        }
        return rst;
    }

    public static boolean isFirstSessionSinceInstallation() {
        boolean rst = false;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION", null, null);
        if (result != null) {
            rst = result.getBoolean("EXTRA_IS_FIRST_SESSION");
        }
        return rst;
    }

    public static boolean isFirstSessionSinceUpgrade() {
        boolean rst = false;
        Bundle result = ContentCaller.call(getSessionUri(AppContext.getContext()), "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE", null, null);
        if (result != null) {
            rst = result.getBoolean("EXTRA_IS_FIRST_SESSION");
        }
        return rst;
    }
}
