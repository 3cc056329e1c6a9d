/*
 * The methods write to logcat under one tag regardless of the three flags: log and debug at debug
 * level, info and event at info level, and the error methods at error level. The Context arguments
 * are not used.
 */
package app.autopilot.targeting;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the autopilot engine. The flags turn on the extra dumps the engine writes.
 */
public class DebugLog {

    private static final String TAG = "Autopilot";

    public static boolean enabled = false;
    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Context context, String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void event(String message) {
        Log.i(TAG, "event: " + message);
    }

    public static void error(Context context, String message) {
        Log.e(TAG, message);
    }

    public static void logError(Context context, String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the message as an error when the condition does not hold.
     */
    public static void logIf(Context context, boolean condition, String message) {
        // Works like an assertion: logIf(context, list != null, "no list") logs only when list is
        // null.
        if (!condition) {
            Log.e(TAG, message);
        }
    }
}
