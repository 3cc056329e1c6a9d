/*
 * Starts attribution tracking at SDK init by passing the context to
 * AttributionManager.startIfAccepted.
 */
package lib.init;

import android.content.Context;

import attribution.tracking.AttributionManager;

public class SdkInitializer {
    public static void init(Context context) {
        AttributionManager.startIfAccepted(context);
    }

}
