package net.vallara.ads.base;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the ad SDK's frequency-cap provider (not to be had here): its address only. No
 * such provider is installed, so asking it gives nothing and no ad may load.
 */
public class FrequencyCapProvider {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".frequencycap");
    }
}
