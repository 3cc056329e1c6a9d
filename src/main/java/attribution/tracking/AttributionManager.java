/*
 * Exposes install-attribution results to the rest of the app. It reads the cached conversion
 * record through AttributionTracker into an AttributionData value and caches the tracker's stored
 * device id in a static field. It starts tracking only after the privacy check passes, and
 * announces a fresh result with a broadcast scoped to this app's package. AttributionData carries
 * the source, media source, channel, search flag and raw JSON; its other setters are called by the
 * parser.
 */
package attribution.tracking;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util.PrivacyManager;
import app.util.AppContext;

import lib.app.framework.permission.PermissionHelper;

import org.json.JSONObject;

public class AttributionManager {
    /**
     * Filled lazily by getAppsFlyerId. Once it is non-empty it is not reloaded from preferences,
     * so a later change to the stored id is not seen in this process.
     */
    public static String appsFlyerId;

    public static AttributionData getAttributionData(Context context) {
        return AttributionTracker.parseAttributionData(context);
    }

    public static String getAppsFlyerId() {
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = AttributionTracker.loadAppsFlyerId();
        }

        return appsFlyerId;
    }

    public static void sendResultBroadcast() {
        // The intent is limited to this app's own package and sent with the receiver permission
        // from PermissionHelper. Any exception from sending is swallowed, so the caller, such as
        // the conversion callback, is not interrupted.
        Intent intent = new Intent("hs.app.appsflyer.result");
        intent.setPackage(AppContext.getContext().getPackageName());

        try {
            AppContext.getContext().sendBroadcast(intent, PermissionHelper.getBroadcastPermission(AppContext.getContext()));
        } catch (Exception e) {
            // ignored
        }
    }

    public static void startIfAccepted(Context context) {
        // Nothing starts until privacy consent is recorded. Nothing here retries, so this must be
        // called again after acceptance.
        if (!PrivacyManager.getInstance().isPrivacyAccepted()) {
            return;
        }
        AttributionTracker.startAppsFlyer();
    }

    public static class AttributionData {
        public AcquisitionType source;
        public String mediaSource;
        public String channel;
        public JSONObject rawData;
        public boolean search;

        /**
         * These defaults describe an organic install with empty strings. parseAttributionData
         * returns exactly this when no conversion record is cached or the record fails to parse.
         */
        public AttributionData() {
            source = AcquisitionType.ORGANIC;
            mediaSource = "";
            channel = "";
            setEnabled(true);
        }

        public AcquisitionType getSource() {
            return source;
        }

        public String getMediaSource() {
            return mediaSource;
        }

        public String getChannel() {
            return channel;
        }

        public boolean isSearch() {
            return search;
        }

        public JSONObject getRawData() {
            return rawData;
        }

        public void setSalePoint(String salePoint) {
        }

        public void setMediaSource(String mediaSource) {
            this.mediaSource = mediaSource;
        }

        public void setCampaignId(String campaignId) {
        }

        public void setCampaign(String campaign) {
        }

        public void setAgency(String agency) {
        }

        public void setAdgroup(String adgroup) {
        }

        public void setAdgroupId(String adgroupId) {
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setFacebook(boolean facebook) {
        }

        public void setAgeRange(String ageRange) {
        }

        public void setGender(Gender gender) {
        }

        public void setSource(AcquisitionType source) {
            this.source = source;
        }

        public void setAdId(String adId) {
        }

        public void setAdset(String adset) {
        }

        public void setAdsetId(String adsetId) {
        }

        public void setRawData(JSONObject rawData) {
            this.rawData = rawData;
        }

        public void setSearch(boolean search) {
            this.search = search;
        }

        public void setEnabled(boolean enabled) {
        }

        public void setPaid(boolean paid) {
        }

        public enum AcquisitionType {
            UNKNOWN,
            ORGANIC,
            NON_ORGANIC
        }

        public enum Gender {
            UNKNOWN,
            MALE,
            FEMALE;

            /**
             * UNKNOWN prints as an empty string. MALE and FEMALE print their constant names.
             */
            public String toString() {
                return this == UNKNOWN ? "" : super.toString();
            }
        }
    }
}
