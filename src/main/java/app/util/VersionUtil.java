/*
 * Looks up the app's versionName through AppContext's context. Returns null when there is no
 * context, the package is not found or the name is empty.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.core.CrashlyticsCore;

public class VersionUtil {
    public static String getVersionName() {
        Context context = AppContext.getContext();
        return getVersionName(context);
    }

    private static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }

        String versionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            // An empty name returns null, the same as a missing one.
            if (versionName == null || versionName.length() <= 0) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                // ignored
            }
        }

        return versionName;
    }
}
