/*
 * Connects the app to an autopilot service through content-provider calls, which ContentCaller
 * sends to URIs from AutopilotProvider. initialize must run first. It stores the application
 * context in a shared static that the other calls here pass along, turns on logging when allowed,
 * and hands the context to TopicLogger. It also reports every activity start and stop to the
 * provider. Variation lookups go through fetchVariation, which returns the raw value or null.
 * getVariationOrDefault turns that value into text or falls back to the caller's default, logging
 * why it did so.
 */
package app.autopilot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.util.ContentCaller;
import app.autopilot.targeting.DebugLog;
import app.autopilot.targeting.ValueConverter;

import net.vallara.autopilot.core.AutopilotProvider;

public class AutopilotHelper {

    /**
     * Null until initialize stores the application context here; a non-null value is what makes
     * later initialize calls return early.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static void initialize(Application application) {
        DebugLog.log("SafeBox Log AutopilotConfig initialize  :" + System.currentTimeMillis());
        // Repeated calls stop here, so a second set of lifecycle callbacks is not registered.
        if (appContext != null) {
            DebugLog.log( "AutoPilot has inited.");
            return;
        }
        appContext = application.getApplicationContext();
        if (AppUtils.isLogEnabled(application.getApplicationContext())) {
            AutoPilotLogger.setEnabled(true);
            AutoPilotLogger.init(application.getApplicationContext(), true, true, true);
        }
        // TopicLogger keeps its own static context, so it has to be set here before any topic
        // event is sent.
        TopicLogger.setContext(AutopilotHelper.appContext);
        // Only activity start and stop are forwarded to the provider; every other lifecycle event
        // is ignored.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                ContentCaller.call(getAppContext(),
                        AutopilotProvider.getActivityUri(getAppContext()),
                        "CALL_ON_ACTIVITY_START",
                        null,
                        null);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                ContentCaller.call(getAppContext(),
                        AutopilotProvider.getActivityUri(getAppContext()),
                        "CALL_ON_ACTIVITY_STOP",
                        null,
                        null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // The CALL_RTOT_INIT request is sent asynchronously, and only when AppUtils.shouldInitRtot
        // allows it. This happens after the callbacks are registered.
        if (AppUtils.shouldInitRtot(appContext)) {
            ContentCaller.callAsync(appContext,
                    AutopilotProvider.getUri(appContext),
                    "CALL_RTOT_INIT", null, null);
        }
    }

    /**
     * Returns the variation as text, or defaultValue when fetchVariation yields null or the
     * conversion throws. For example, an unknown topic logs "result is null" and then returns
     * defaultValue.
     */
    public static String getVariationOrDefault(String topicID, String variationName, String defaultValue) {
        try {
            Object varaition = fetchVariation(topicID, variationName);
            if (varaition != null) {
                return ValueConverter.toText(varaition);
            } else {
                logVariationMissing(topicID, variationName);
            }
        } catch (Exception e) {
            logVariationError(topicID, variationName, e);
        }
        return  defaultValue;
    }

    public static void logVariationMissing(String topicID, String variationName) {
        DebugLog.logError(appContext,
                "getVariationToTestNow err occur, topicID:" +
                        topicID + " variationName:" +
                        variationName + " msg: result is null");
    }

    /**
     * Uses the same message prefix as logVariationMissing, but appends the exception's toString
     * instead of "result is null".
     */
    public static void logVariationError(String topicID, String variationName, Exception e) {
        DebugLog.logError(appContext,
                "getVariationToTestNow err occur, topicID:" +
                        topicID + " variationName:" +
                        variationName + " msg:" + e.toString());
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sends the topic and variation name as extras in a CALL_GET_VARIATION_TO_TEST_NOW call, then
     * reads the answer back under that same key.
     */
    public static Object fetchVariation(String topicID, String variationName) {
        Object result = null;
        try{
            Bundle extras = new Bundle();
            extras.putString("EXTRA_KEY_TOPIC_ID", topicID);
            extras.putString("EXTRA_KEY_VARIATION_NAME",
                    variationName);
            Bundle output = ContentCaller.call(appContext,
                    AutopilotProvider.getUri(appContext),
                    "CALL_GET_VARIATION_TO_TEST_NOW",
                    null,
                    extras);
            // If the returned Bundle is null, this line throws a NullPointerException. The catch
            // below turns it into a logged error, and result stays null.
            result = output.get("CALL_GET_VARIATION_TO_TEST_NOW");
            // The provider may send an assertion message along with the value. The message is
            // logged, but the value is still returned.
            if (!TextUtils.isEmpty(output.getString("AUTOPILOT_ASSERT_ERROR"))) {
                DebugLog.logError( appContext, output.getString("AUTOPILOT_ASSERT_ERROR"));
            }
        }catch (Exception e){
            DebugLog.logError(appContext, " Autopilot-Variation  fail topicID=" + topicID + " variationName=" +variationName + " exception:" + e.getMessage());
        }
        // Runs on every path, failures included; after a failure it logs value=null.
        AutoPilotLogger.log("Autopilot-Variation", " topicID=" + topicID + " variationName=" +variationName + " value=" + result );
        return result;
    }

}
