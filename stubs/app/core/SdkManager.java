package app.core;

import android.app.Activity;

import app.util.AppContext;

import lib.host.app.base.HsApplication;

/**
 * Stand-in for the ad SDK's manager (not to be had here): gives the application's app key and
 * no Slack webhook address, so SlackUtils sends nothing; shows no ads over the activity it is
 * handed.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public String getAppKey() {
        return ((HsApplication) AppContext.getContext()).getAppKey();
    }

    public String getSlackWebhookUrl() {
        return "";
    }

    public void setActivity(Activity activity) {
    }
}
