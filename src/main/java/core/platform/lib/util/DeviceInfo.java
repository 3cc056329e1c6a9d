/*
 * Reads the app's distribution channel from the app's own manifest meta-data and falls back to a
 * fixed name.
 */
package core.platform.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceInfo {

    /**
     * The app's distribution channel: the manifest's UMENG_CHANNEL meta-data, or "default" when
     * it has none.
     */
    public static String getChannel(Context context) {
        try {
            // A missing package (NameNotFoundException) and an absent key both end at the
            // fallback; a non-string value is turned into text with String.valueOf.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel to read
        }
        return "default";
    }
}
