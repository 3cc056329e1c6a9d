/*
 * Reads and caches the app's version code and name from the package manager, parses dotted version
 * names into numbers, and compares the first and latest recorded install info. The cached fields
 * start empty or -1 and are filled on the first successful lookup. isDowngraded compares the
 * stored version codes and falls back to parsing the stored names when either code is unknown.
 */
package app.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppContext;
import app.session.SessionClient;

public class AppVersion {
    public static String cachedVersionName;
    /**
     * -1 means the code has not been read yet. Any value of 0 or more is returned from the cache.
     */
    public static int cachedVersionCode = -1;

    public static int getVersionCode() {
        if (cachedVersionCode >= 0) {
            return cachedVersionCode;
        }

        // With no context, -1 is returned without caching, so a later call tries again.
        if (AppContext.getContext() == null) {
            return -1;
        }

        PackageManager packageManager = AppContext.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            cachedVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return cachedVersionCode;
    }

    /**
     * @param versionName the format of the versionName must be "AAA.BBB.CCC"
     */
    public static int parseVersionCode(String versionName) {
        int versionCode = 0;

        if (TextUtils.isEmpty(versionName)) {
            return 0;
        }

        // split takes a regular expression, and a bracketed dot matches a literal dot rather than
        // any character.
        String Separator = "[.]";
        String[] split = versionName.split(Separator);
        if (split.length < 3) {
            return 0;
        }

        for (int i = 0; i < 3; i++) {
            // Each of the first three parts keeps at most three characters. For example
            // "12.3456.7" becomes 12, 345 and 7, giving 12345007.
            if (split[i].length() > 3) {
                String numberStr = split[i].substring(0, 3);
                split[i] = numberStr;
            }
        }

        // xxxyyyzzz, which fits in an int; a part that is not a number gives 0 like any bad name
        try {
            versionCode += (Integer.valueOf(split[0]) * 1000 * 1000);
            versionCode += (Integer.valueOf(split[1]) * 1000);
            versionCode += Integer.valueOf(split[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (!TextUtils.isEmpty(cachedVersionName))
            return cachedVersionName;

        if (AppContext.getContext() == null) {
            return null;
        }

        PackageManager packageManager = AppContext.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            cachedVersionName = packageInfo.versionName;
            // An empty or null name is stored but not treated as cached, because the check above
            // tests for emptiness, so the next call queries again.
            if (cachedVersionName == null || cachedVersionName.length() <= 0)
                return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cachedVersionName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isServiceEnabled() {
        // True only when the first recorded launch id is 1.
        if (AppContext.getFirstInfo().launchId == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDowngraded() {
        int firstVersionCode = AppContext.getFirstInfo().versionCode;
        int latestVersionCode = AppContext.getLatestInfo().versionCode;

        // If either stored code is unknown (-1), both sides are compared by parsed name instead.
        // Unparsable names give 0 on both sides, which is equal and therefore not a downgrade.
        if (firstVersionCode == -1 || latestVersionCode == -1) {
            firstVersionCode = parseVersionCode(AppContext.getFirstInfo().versionName);
            latestVersionCode = parseVersionCode(AppContext.getLatestInfo().versionName);
        }

        // For example a first version of 2.0.0 (2000000) and a latest version of 1.9.9 (1009009)
        // counts as a downgrade.
        return firstVersionCode > latestVersionCode;
    }

    public static boolean isFirstSessionSinceInstallation() {
        if (SessionClient.isFirstSessionSinceInstallation()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFirstSessionSinceUpgrade() {
        if (SessionClient.isFirstSessionSinceUpgrade()) {
            return true;
        }
        return false;
    }
}
