package app.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.AppContext;

public class PackageChecker {
    /**
     * Gets whether Play Store is installed on this device or not.
     *
     * @return True if Play Store is installed on this device, otherwise false.
     */
    public static boolean isPlayStoreInstalled() {
        PackageManager pkgMgr = AppContext.getContext().getPackageManager();
        String appName = null;
        boolean installed = false;
        try {
            appName = (String) pkgMgr.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES)
                    .applicationInfo.loadLabel(pkgMgr);
            // A package labelled "Market" counts as not installed; a missing package also leaves
            // the result false.
            if (appName != null && !appName.equals("Market")) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // Play Store not installed
        }
        return installed;
    }

    /**
     * Any exception from the lookup, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(String packageName){
        boolean installed = false;
        try {
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                installed = true;
            }
        }catch (Exception e) {
            installed = false;
        }

        return installed;
    }
}
