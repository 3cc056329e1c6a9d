package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the AppsFlyer attribution SDK (not to be had here): keeps the settings, the
 * conversion listener and the customer user id, and gives this install a stable id. It sends
 * nothing; on each start it answers the conversion listener as for an organic install.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public boolean waitForCustomerUserId;
    public String uninstallSenderId;
    public AppsFlyerConversionListener conversionListener;
    public String devKey;
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    /** The install's id, made on first use and kept in the SDK's own preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /** Answers the listener on the main thread; is_first_launch is true on this install's first start only. */
    public void startTracking(Application application, String key) {
        // The real AppsFlyer SDK reports the launch to its servers and gets conversion data back
        // from them. This stub only stores the key and makes up the data locally.
        devKey = key;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(!prefs.getBoolean("launched", false)));
        prefs.edit().putBoolean("launched", true).apply();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionDataLoaded(data));
    }

    public void setCustomerIdAndTrack(String userId, Context context) {
        // Only the id is stored. The real SDK's call also starts tracking, including a start held
        // back by waitForCustomerUserId.
        customerUserId = userId;
    }
}
