/*
 * Sends analytics calls to a content provider through ContentCaller, packing an event name and
 * JSON strings into a Bundle under fixed keys for a named call method. init stores the application
 * in AppContext and hooks activity start and stop; the static setters take their context from
 * AppContext, while the instance logging methods use the context given to the constructor. The ad
 * logging helpers all funnel into logAdEvent, which turns the ad fields into one JSON string.
 */
package analytics.trident;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.util.AppContext;
import app.util.Logger;
import app.util.ContentCaller;

import net.vallara.trident.inner.TridentProvider;

/**
 * Container for Trident event logging method
 */
public class TridentAnalytics {
    /**
     * Context for every instance logging call; the static members do not read it.
     */
    public Context context = null;

    public TridentAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Registers activity lifecycle callbacks that forward activity start/stop to the Trident provider.
     *
     * @param application Current app's application object instance
     */
    public static void init(Application application) {
        if (application == null) {
            return;
        }
        // Debuggable builds get logging and tracing switched on even when init then returns early.
        if (Logger.isDebuggable()) {
            Logger.setLogEnabled(true);
            Logger.traceEnabled = true;
        }
        // Callbacks are registered only when AppContext.setApplication returns true; a false
        // result is logged as an earlier initialization and ends the call.
        if (!AppContext.setApplication(application)) {
            Logger.info(" already initialize");
            return;
        }
        // Only the started and stopped callbacks act; both capture the application parameter and
        // send no extras.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Start and stop go through callWithRetry with the activity address, while the
                // other calls in this class use callAsync with the log address.
                ContentCaller.callWithRetry(application, TridentProvider.getActivityUri(application), "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Mirrors onActivityStarted with the stop method name, so each start call is later
                // matched by a stop call for the same activity.
                ContentCaller.callWithRetry(application, TridentProvider.getActivityUri(application), "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Set whether user has given GDPR grant to the app.
     *
     * @param grant True if user is granted; False if user is NOT granted
     */
    public static void setGdprState(boolean grant) {
        // These static setters use the context held by AppContext, so a call made before init has
        // stored an application is dropped without any notice.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        Bundle inputData = new Bundle();
        inputData.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", grant);
        ContentCaller.callAsync(context, TridentProvider.getLogUri(context), "CALL_SET_GDPR", null, inputData);
    }

    public static void setCustomerUserId(String userId) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        Bundle inputData = new Bundle();
        inputData.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", userId);
        ContentCaller.callAsync(context, TridentProvider.getLogUri(context), "CALL_SET_CUSTOMER_USERID", null, inputData);
    }

    /**
     * The usage value travels in the extra JSON; a Gson JsonObject never reports isJsonNull, so
     * that JSON is always sent, as "{}" when usage is empty.
     */
    public void logEvent(String eventName, JsonObject eventMeta, String usage) {
        JsonObject extra = new JsonObject();
        if (!TextUtils.isEmpty(usage)) {
            extra.addProperty("usage", usage);
        }
        Bundle inputData = new Bundle();
        inputData.putString("EXTRA_KEY_EVENT_NAME", eventName);
        if (!extra.isJsonNull()) {
            inputData.putString("EXTRA_KEY_EXTRA_JSON", extra.toString());
        }

        // Event meta is sent only when it holds at least one member, unlike logAdEvent, which
        // sends an empty object as "{}".
        if (eventMeta != null && eventMeta.size() > 0) {
            inputData.putString("EXTRA_KEY_EVENT_META", eventMeta.toString());
        }

        ContentCaller.callAsync(context, TridentProvider.getLogUri(context), "CALL_LOG_EVENT", null, inputData);
    }

    /**
     * Vendor, placement and unit id are null, so the extra JSON can carry only ad_type and
     * ad_chance_name.
     */
    public void logAdChance(String adType, String chanceName, JsonObject extra, JsonObject eventMeta) {
        logAdEvent("ad_chance", adType, null, null, chanceName, null, extra, eventMeta);
    }

    /**
     * No chance name is passed, so ad_chance_name is left out.
     */
    public void logAdRequest(String adType, String adVendor, String placementName, String unitId, JsonObject extra, JsonObject eventMeta) {
        logAdEvent("ad_request", adType, adVendor, placementName, null, unitId, extra, eventMeta);
    }

    public void logAdShow(String adType, String adVendor, String placementName, String chanceName, String unitId, JsonObject extra, JsonObject eventMeta) {
        logAdEvent("ad_show", adType, adVendor, placementName, chanceName, unitId, extra, eventMeta);
    }

    public void logAdClick(String adType, String adVendor, String placementName, String chanceName, String unitId, JsonObject extra, JsonObject eventMeta) {
        logAdEvent("ad_click", adType, adVendor, placementName, chanceName, unitId, extra, eventMeta);
    }

    /**
     * Each non-empty ad field becomes a property of the JSON sent under EXTRA_KEY_EXTRA_JSON;
     * adType "banner" and chanceName "home" with the rest null give
     * {"ad_type":"banner","ad_chance_name":"home"}. The caller's extra goes separately under
     * EXTRA_KEY_AD_META.
     */
    public final void logAdEvent(String eventName, String adType, String adVendor, String placementName, String chanceName, String unitId, JsonObject extra, JsonObject eventMeta) {
        JsonObject extraJson = new JsonObject();
        if (!TextUtils.isEmpty(adType)) {
            extraJson.addProperty("ad_type", adType);
        }
        if (!TextUtils.isEmpty(adVendor)) {
            extraJson.addProperty("ad_vendor", adVendor);
        }
        if (!TextUtils.isEmpty(placementName)) {
            extraJson.addProperty("ad_placement_name", placementName);
        }
        if (!TextUtils.isEmpty(chanceName)) {
            extraJson.addProperty("ad_chance_name", chanceName);
        }
        if (!TextUtils.isEmpty(unitId)) {
            extraJson.addProperty("ad_unit_id", unitId);
        }

        Bundle inputData = new Bundle();
        inputData.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // isJsonNull is false for any JsonObject, so any non-null extra or meta is sent, even when
        // empty.
        if (extra != null && !extra.isJsonNull()) {
            inputData.putString("EXTRA_KEY_AD_META", extra.toString());
        }
        if (eventMeta != null && !eventMeta.isJsonNull()) {
            inputData.putString("EXTRA_KEY_EVENT_META", eventMeta.toString());
        }
        // Always sent, as "{}" when every ad field is empty.
        inputData.putString("EXTRA_KEY_EXTRA_JSON", extraJson.toString());

        ContentCaller.callAsync(context, TridentProvider.getLogUri(context), "CALL_LOG_EVENT", null, inputData);
    }
}
