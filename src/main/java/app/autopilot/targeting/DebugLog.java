package app.autopilot.targeting;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the autopilot engine.
 */
public class DebugLog {

    private static final String TAG = "Autopilot";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Context context, String message) {
        Log.e(TAG, message);
    }
}
