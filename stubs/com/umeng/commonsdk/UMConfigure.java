package com.umeng.commonsdk;

/**
 * Stand-in for the Umeng common SDK (not to be had here): keeps the settings it is given.
 */
public class UMConfigure {

    public static boolean logEnabled;
    public static boolean processEvent;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
