package net.vallara.autopilot.core;

import android.content.Context;
import android.net.Uri;

/**
 * The autopilot engine's provider: a gives the Uri of its calls, b that of the activity
 * lifecycle calls.
 */
public class AutopilotProvider {

    public static Uri a(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot");
    }

    public static Uri b(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot/activity");
    }
}
