/*
 * Builds the broadcast permission name from the package name, so its string differs for each
 * application id.
 */
package lib.app.framework.permission;

import android.content.Context;

/**
 * The permission (declared in the manifest, signature level) that receivers of the app's own
 * broadcasts must hold.
 */
public class PermissionHelper {

    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + ".permission.APP_BROADCAST";
    }
}
