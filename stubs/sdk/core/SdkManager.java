package sdk.core;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's manager (not to be had here): the SDK would show its ads over the
 * activity it is handed; with no ads here it does nothing with it.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
    }
}
