/*
 * Reads the id from AutoPilotPrefs alone, passing the context through for that lookup.
 */
package app.autopilot.targeting;

import android.content.Context;

import app.autopilot.config.AutoPilotPrefs;

/**
 * The advertising id sent with autopilot requests: the one stored for the engine, else "".
 */
public class AdvertisingIdUtils {

    public static String getAdvertisingId(Context context) {
        return AutoPilotPrefs.getGoogleAdId(context);
    }
}
