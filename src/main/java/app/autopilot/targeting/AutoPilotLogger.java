/*
 * A single static flag gates all output; it starts false, so nothing is written until
 * setEnabled(true). The convenience methods funnel into log() at info level, under the tag
 * Autopilot unless another tag is given, while warn() and error() check the flag themselves.
 */
package app.autopilot.targeting;

import android.content.Context;
import android.util.Log;

/**
 * The autopilot's own log: written only while enabled.
 */
public class AutoPilotLogger {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AutoPilotLogger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void init(Context context, boolean logTopics, boolean logEvents, boolean logConfig) {
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void log(String message) {
        log("Autopilot", message);
    }

    public static void logMessage(String message) {
        log("Autopilot", message);
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
