package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (not to be had here): logs the exceptions it is
 * handed instead of sending them.
 */
public class CrashlyticsCore {

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
