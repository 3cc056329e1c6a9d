package app.ads.core;

import android.content.Context;
import android.os.Bundle;

import app.util.ContentCaller;

import net.vallara.ads.base.FrequencyCapProvider;

/**
 * Check of AdLoader can load a ad or not.
 *
 */

public class AdLoadChecker {

    /**
     * Asks the frequency cap provider whether the ad may be loaded and records the loading.
     */
    public static boolean canLoadAd(Context context, AdapterConfig adapterConfig)
    {
        Bundle arg = new Bundle();
        arg.putSerializable("adapterconfig", adapterConfig);
        Bundle result = ContentCaller.callWithRetry(context, FrequencyCapProvider.getContentUri(context), "canLoadAdAndRecordLoadingAd", null, arg);
        // A null result counts as not allowed, so a failed provider call blocks the load instead
        // of permitting it.
        return result != null && result.getBoolean("CanLoadAd");
    }
}
