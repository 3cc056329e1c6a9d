package app.autopilot.targeting;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * Logging is on in a debuggable build.
     */
    public static boolean isLogEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean shouldInitRtot(Context context) {
        return true;
    }
}
