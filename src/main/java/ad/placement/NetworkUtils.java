/*
 * Reports whether the device has a usable network. It asks the system ConnectivityManager, reached
 * through the app-wide context, for the active network, and counts a network that is connected or
 * connecting as available.
 */
package ad.placement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.AppContext;

import com.crashlytics.android.core.CrashlyticsCore;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        return isConnected(getActiveNetworkInfo());
    }

    /**
     * A null info counts as not connected, whether the system has no active network or the lookup
     * below failed.
     */
    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnectedOrConnecting();
    }

    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable ignore) {

            }
        }
        return info;
    }

}
