/*
 * Reports ad lifecycle events to TridentAnalytics off the caller's thread. logEvent posts a
 * LogEventTask to HandlerHub's worker handler. That task reaches logEventInternal through
 * LogEventRunnable and dispatchLogEvent. logEventInternal adds version data to the meta object,
 * derives the vendor and a joined ad id from params, and calls the reporter method that matches
 * the event name. The lazily created singleton builds the reporter and computes sampling from SDK
 * config. Adapter request, success and failed events go out only when sampled is true, and debug
 * builds check show and click events against chances already logged.
 */
package app.ads.core.report;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;

import app.ads.core.AdapterRegistry;
import ads.config.SdkConfigReader;
import app.util.AppContext;
import app.util.HandlerHub;
import app.util.Logger;
import app.util.SafeRunner;
import ads.config.ConfigChangeListener;
import analytics.trident.TridentAnalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.vallara.AcbAdsProvider;

public class TridentLogManager {

    /**
     * True when the provider's sample value is below samplingRate; it gates the adapter_* events.
     */
    private boolean sampled;
    /**
     * Kept within [0, 1] by refreshSampling, and sent as sample_rate with sampled events.
     */
    private float samplingRate;
    private TridentAnalytics reporter;
    /**
     * Set from the totalEnabled config flag, which defaults to true; when false, logEventInternal
     * drops every event.
     */
    private boolean enabled = true;


    private TridentLogManager() {
        // The reporter is created and sampling is computed before TridentAnalytics.init is called.
        SafeRunner.runGuarded(new Runnable() {
            @Override
            public void run() {
                reporter = new TridentAnalytics(AppContext.getContext());
                refreshSampling();
                TridentAnalytics.init(AppContext.getApplication());
                SdkConfigReader.addListener(new ConfigChangeListener() {

                });
            }
        }, "AcbTridentLogEventManager");
    }

    /**
     * The holder class defers construction until the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class TridentLogManagerHolder {
        private static final TridentLogManager instance = new TridentLogManager();
    }

    /**
     * Get the singleton instance of TridentLogManager.
     *
     * @return The TridentLogManager instance.
     */
    public static TridentLogManager getInstance() {
        return TridentLogManagerHolder.instance;
    }

    /**
     * Package-private static entry point that lets LogEventRunnable reach the private
     * logEventInternal.
     */
    static void dispatchLogEvent(TridentLogManager manager, String eventName, Map<String, String> params, JsonObject meta) {
        manager.logEventInternal(eventName, params, meta);
    }

    /**
     * Generate mdid from id0/id1/id2.
     *
     * @param adInfo contains mdid 0/1/2
     * @return mdid
     */
    private static String genAdId(Map<String, String> adInfo) {
        // id0 is always appended, and a null id0 is written as the text "null". id1 and id2 are
        // added only when non-empty: id0 "a", id1 empty and id2 "c" give "a_c".
        String adid0 = adInfo.get("id0");
        String adid1 = adInfo.get("id1");
        String adid2 = adInfo.get("id2");

        StringBuilder adId = new StringBuilder();
        adId.append(adid0);
        if (!TextUtils.isEmpty(adid1)) {
            adId.append("_");
            adId.append(adid1);
        }
        if (!TextUtils.isEmpty(adid2)) {
            adId.append("_");
            adId.append(adid2);
        }
        return adId.toString();
    }


    /**
     * Copies only non-empty channel fields, under shorter names, and stores them as a serialized
     * JSON string rather than a nested object. For example, channel_media "m" gives
     * {"channel_info":"{\"media\":\"m\"}"}. A null or empty map gives an empty object.
     */
    private JsonObject parseChannel(Map<String, String> channel) {
        JsonObject info = new JsonObject();
        if (channel != null && !channel.isEmpty()) {
            JsonObject detail = new JsonObject();
            String media = channel.get("channel_media");
            String subchannel = channel.get("channel_sub_channel");
            String store = channel.get("channel_store");
            String agency = channel.get("channel_agency");
            String customId = channel.get("channel_customId");

            if (!TextUtils.isEmpty(media)) {
                detail.addProperty("media", media);
            }

            if (!TextUtils.isEmpty(subchannel)) {
                detail.addProperty("channel", subchannel);
            }

            if (!TextUtils.isEmpty(store)) {
                detail.addProperty("store", store);
            }

            if (!TextUtils.isEmpty(agency)) {
                detail.addProperty("agency", agency);
            }

            if (!TextUtils.isEmpty(customId)) {
                detail.addProperty("customId", customId);
            }

            info.addProperty("channel_info", detail.toString());
        }
        return info;
    }

    /**
     * A configured rate outside [0, 1] falls back to 0.1, and the log line above shows the rate
     * before that correction. With a sample value of 0.05 and a rate of 0.1, sampled is true; a
     * rate of 1.5 becomes 0.1.
     */
    private synchronized void refreshSampling() {
        enabled = SdkConfigReader.getBoolean(true, "app", "trident", "totalEnabled");
        float sampleValue = AcbAdsProvider.getSampleValue();
        samplingRate = SdkConfigReader.getFloat(0.1f, "app", "trident", "requestSamplingRate");
        Logger.info("tridentsampling", "sampling   " + sampleValue + "  configSampling  " + samplingRate);
        if (samplingRate < 0 || samplingRate > 1) {
            samplingRate = 0.1f;
        }

        sampled = sampleValue < samplingRate;
    }

    /**
     * Currently used event name is:
     * channel_report     ----> log for channel info.
     * ad_show_success    ----> log when display success.
     * ad_click           ----> log when ad clicked.
     * ad_chance          ----> log when user chance called.
     * adapter_request / adapter_success / adapter_failed ----> logged only when sampled.
     *
     * @param eventName          Event name.
     * @param params             Event params.
     * @param eventAdditionalReq Additional params(meta).
     */
    public void logEvent(String eventName, Map<String, String> params, JsonObject eventAdditionalReq) {
        // Returns at once; the event is handled later on the worker thread. params and meta are
        // kept by reference, so changes the caller makes after posting can affect what is logged,
        // and meta itself receives added properties.
        HandlerHub.getInstance().getWorkerHandler().post(new LogEventTask(this, eventName, params, eventAdditionalReq));
    }

    /**
     * Control debug state.
     *
     * @param state debug state
     */
    public void setDebugMode(final boolean state) {
        // Turns Logger output on or off; it does not affect whether events are reported.
        SafeRunner.runGuarded(new Runnable() {
            @Override
            public void run() {
                Logger.setLogEnabled(state);
            }
        }, "AcbTridentLogEventManager");
    }

    private void logEventInternal(String eventName, Map<String, String> params, JsonObject eventAdditionalReq) {
        if (!enabled) {
            return;
        }

        // Null params or meta are replaced with empty ones so that the lookups and addProperty
        // calls below work.
        Map<String, String> paramsToUse = params == null ? new HashMap<String, String>() : params;
        JsonObject eventAdditionalReqToUse = (eventAdditionalReq == null) ? new JsonObject() : eventAdditionalReq;

        // Added to every handled event; a meta object supplied by the caller is modified in place.
        eventAdditionalReqToUse.addProperty("acbadsversion", SdkConfigReader.getSdkVersion());

        String placementType = paramsToUse.get("ad_type");
        String adChance = paramsToUse.get("ad_chance");
        String vendorType = paramsToUse.get("vendor");
        String placementName = paramsToUse.get("placement_name");
        String mdid = genAdId(paramsToUse);

        String vendor = "";
        // For vendor "ABCNATIVE", the split gives ("ABC", "NATIVE"), so vendor becomes
        // "ABC_NATIVE" and the adapter version is looked up for "abcnative". An unmatched type
        // gives vendor "_".
        if (!TextUtils.isEmpty(vendorType)) {
            Pair<String, String> vtPair = AdapterRegistry.splitPlacementType(vendorType);
            vendor = vtPair.first + "_" + (vtPair.second);
            eventAdditionalReqToUse.addProperty("adapterversion", vendor + "_" + SdkConfigReader.getAdapterVersion(vendorType.toLowerCase(Locale.ENGLISH)));
        }

        // A null eventName throws a NullPointerException here, as Java's switch on a String
        // requires a non-null value.
        switch (eventName) {
            case "adapter_request":
            // Request and success are both reported through logAdRequest, after sample_rate is
            // added to meta.
            case "adapter_success": {
                if (sampled) {
                    if (Logger.isDebuggable()) {
                        Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adid====>" + mdid + "; meta====>" + eventAdditionalReqToUse);
                    }
                    eventAdditionalReqToUse.addProperty("sample_rate", samplingRate);
                    reporter.logAdRequest(placementType, vendor, placementName, mdid, eventAdditionalReqToUse, null);
                }
                break;
            }
            case "adapter_failed": {
                if (sampled) {
                    if (Logger.isDebuggable()) {
                        Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adid====>" + mdid + "; meta====>" + eventAdditionalReqToUse);
                    }
                    eventAdditionalReqToUse.addProperty("sample_rate", samplingRate);

                    reporter.logAdRequest(placementType, vendor, placementName, mdid, eventAdditionalReqToUse, null);
                }
                break;
            }

            // Recording the chance here is what lets later show and click events for the same
            // chance pass the debug check.
            case "ad_chance":
                if (Logger.isDebuggable()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + eventAdditionalReqToUse);
                }
                loggedChances.add(adChance);
                reporter.logAdChance(placementType, adChance, eventAdditionalReqToUse, null);
                break;

            // The missing-chance check runs only in debuggable builds; the message says the ad was
            // shown without logAdChance being called.
            case "ad_show_success":
                if (Logger.isDebuggable()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + mdid + "; meta====>" + eventAdditionalReqToUse);

                    //检测开发者是否完成 logAdChance 调用
                    if (!loggedChances.contains(adChance)) {
                        DebugToaster.logDebug("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就展示了广告！Ad chance ==> " + adChance);
                    }
                }
                // The show is reported whether or not the check passed.
                reporter.logAdShow(placementType, vendor, placementName, adChance, mdid, eventAdditionalReqToUse, null);
                break;

            case "ad_click":
                if (Logger.isDebuggable()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + mdid + "; meta====>" + eventAdditionalReqToUse);
                    //检测开发者是否完成 logAdChance 调用
                    if (!loggedChances.contains(adChance)) {
                        DebugToaster.logDebug("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就点击了广告！Ad chance ==> " + adChance);
                    }
                }
                reporter.logAdClick(placementType, vendor, placementName, adChance, mdid, eventAdditionalReqToUse, null);
                break;

            // Only the parsed channel fields are sent; the meta object built above is not used for
            // this event.
            case "channel_report":
                if (Logger.isDebuggable()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + eventAdditionalReqToUse);
                }
                JsonObject channelInfo = parseChannel(paramsToUse);
                reporter.logEvent("channel_report", channelInfo, "");
                break;


            // strategy_cancel and any unknown name are dropped, after meta has already been
            // modified.
            case "strategy_cancel":
            default:
                break;

        }
    }

    /**
     * In this code it is read and written only by logEventInternal, which runs on the worker
     * thread.
     */
    private Set<String> loggedChances = new HashSet<>();

}
