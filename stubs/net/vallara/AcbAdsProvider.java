package net.vallara;

import app.common.PrefsStore;

import java.util.Random;

/**
 * Stand-in for the ad SDK's provider: the sample value is a random number in [0, 1) drawn once
 * per install and kept.
 */
public class AcbAdsProvider {

    public static float getSampleValue() {
        PrefsStore prefs = PrefsStore.getInstance("acb_ads_provider");
        float value = Float.parseFloat(prefs.getString("sample_value", "-1"));
        if (value < 0) {
            value = new Random().nextFloat();
            prefs.putString("sample_value", String.valueOf(value));
        }
        return value;
    }
}
