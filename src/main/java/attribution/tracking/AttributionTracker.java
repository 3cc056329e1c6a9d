/*
 * Receives install conversion data from the AppsFlyer SDK, persists it, reports derived analytics
 * events, and later rebuilds an AttributionData from what was persisted. startAppsFlyer configures
 * the SDK, stores its device id and registers a listener. When new conversion data arrives,
 * recordInstallEvents runs only while a preference flag is unset: it saves the raw map as JSON,
 * reports click timing buckets, resolves a sale point from the adset name and logs a summary
 * event. parseAttributionData reads that saved JSON back, with parseAgeRange and parseGender
 * deriving targeting from adset names such as "[18-24-F]". The "Appsflyer_SharedPreference" store
 * links the write and read paths, while the sale point lives in the default store.
 */
package attribution.tracking;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import attribution.tracking.AttributionManager.AttributionData;

import app.common.PrefsStore;
import app.util.AppContext;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import app.util.ConfigReader;
import lib.app.framework.config.RequestConfig;
import lib.app.framework.analytics.EventReporter;
import lib.app.framework.utils.TimeUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionTracker {
    /**
     * Created once by getInstance, which is synchronized so concurrent callers get the same
     * object. It keeps the application context rather than the caller's context.
     */
    public static AttributionTracker instance;
    public Context context;

    public static synchronized AttributionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AttributionTracker();
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    public static String loadAppsFlyerId() {
        // Returns an empty string until startAppsFlyer has stored the SDK id. The key must match
        // the one written there.
        return PrefsStore.getInstance("Appsflyer_SharedPreference").getString("LIBAPPFRAMEWORKAPPFLYERID", "");
    }

    public static AttributionData.AcquisitionType parseAcquisitionType(String afStatus) {
        // The comparison ignores case, so "Non-Organic" gives NON_ORGANIC. Null, empty or any
        // other status gives UNKNOWN.
        if ("non-organic".equalsIgnoreCase(afStatus)) {
            return AttributionData.AcquisitionType.NON_ORGANIC;
        } else if ("organic".equalsIgnoreCase(afStatus)) {
            return AttributionData.AcquisitionType.ORGANIC;
        }

        return AttributionData.AcquisitionType.UNKNOWN;
    }

    public static AttributionData parseAttributionData(Context context) {
        JSONObject atributionJson = null;
        // Reads the JSON that recordDeepLinkMessage saved. A missing or malformed record leaves
        // atributionJson null, so the constructor defaults are returned unchanged.
        String attributionJsonStr = PrefsStore.getInstance("Appsflyer_SharedPreference").getString("libAppFramework_AppsFlyerPublisher", null);
        if (attributionJsonStr != null) {
            try {
                atributionJson = new JSONObject(attributionJsonStr);
            } catch (JSONException e) {

            }
        }

        AttributionData attributionData = new AttributionData();
        if (atributionJson != null) {
            attributionData.setSource(parseAcquisitionType(atributionJson.optString("af_status", "")));
            attributionData.setMediaSource(atributionJson.optString("media_source", ""));
            // Prefers the af_-prefixed key and falls back to the plain key when the first is
            // absent or empty. Adset, ad id and adset id use the same pattern below.
            String campaignId = atributionJson.optString("af_c_id", "");
            if (TextUtils.isEmpty(campaignId)) {
                campaignId = atributionJson.optString("campaign_id", "");
            }

            attributionData.setCampaignId(campaignId);
            attributionData.setCampaign(atributionJson.optString("campaign", ""));
            attributionData.setAgency(atributionJson.optString("agency", ""));
            String adset = atributionJson.optString("af_adset", "");
            if (TextUtils.isEmpty(adset)) {
                adset = atributionJson.optString("adset", "");
            }

            attributionData.setAdgroup(atributionJson.optString("adgroup", ""));
            attributionData.setAdgroupId(atributionJson.optString("adgroup_id", ""));
            attributionData.setChannel(atributionJson.optString("af_channel", ""));
            attributionData.setPaid(atributionJson.optBoolean("is_paid", false));
            attributionData.setFacebook(atributionJson.optBoolean("is_fb", false));
            // Age range and gender are derived from the adset name resolved above, not read from
            // separate keys.
            attributionData.setAgeRange(parseAgeRange(adset));
            attributionData.setGender(parseGender(adset));
            String salePoint = getSavedSalePoint();
            // An unresolved sale point is passed on as "0", the same value extractPrdVersion gives
            // when it finds no version.
            if (TextUtils.isEmpty(salePoint)) {
                salePoint = "0";
            }

            attributionData.setSalePoint(salePoint);
            String adId = atributionJson.optString("af_ad_id", "");
            if (TextUtils.isEmpty(adId)) {
                adId = atributionJson.optString("ad_id", "");
            }

            attributionData.setAdId(adId);
            attributionData.setAdset(adset);
            String adsetId = atributionJson.optString("af_adset_id", "");
            if (TextUtils.isEmpty(adsetId)) {
                adsetId = atributionJson.optString("adset_id", "");
            }

            attributionData.setAdsetId(adsetId);
            attributionData.setRawData(atributionJson);
            // True only when af_channel equals "search" or "uac_search", ignoring case.
            attributionData.setSearch("search".equalsIgnoreCase(atributionJson.optString("af_channel")) || "uac_search".equalsIgnoreCase(atributionJson.optString("af_channel")));
            attributionData.setEnabled(false);
        }

        return attributionData;
    }

    public static String getSavedSalePoint() {
        return PrefsStore.getDefault().getString("libappframework_key_adset_salepoint", "");
    }

    public static String parseAgeRange(String adsetName) {
        // Spaces are removed and the name is wrapped in dashes, so a number at either end still
        // has a delimiter on both sides for the pattern below. For example, "18-24 M" becomes
        // "-18-24M-".
        if (TextUtils.isEmpty(adsetName)) {
            return "unknown";
        } else {
            adsetName = adsetName.replaceAll(" ", "");
            adsetName = "-" + adsetName + "-";
        }

        if (adsetName.contains("[") && adsetName.contains("]")) {
            // The bracketed form takes the text between the first "[" and the first "]" and splits
            // it on "-". It must give exactly three parts: "[18-24-F]" gives "18-24". Any other
            // count falls through to the pattern.
            String[] values = adsetName.substring(adsetName.indexOf("[") + 1, adsetName.indexOf("]")).split("-");
            if (values.length == 3) {
                return values[0] + "-" + values[1];
            }
        }

        // Finds the first number of one or two digits with "-" or "+" on each side. The result
        // keeps the trailing delimiter: "-18-24M-" matches "-18-" and returns "18-", and "-25+-"
        // returns "25+". With no match the result is "unknown".
        Pattern pattern = Pattern.compile("(-|\\+)[0-9]{1,2}(-|\\+)");
        Matcher m = pattern.matcher(adsetName);
        String ageRange = "unknown";

        if (m.find()) {
            ageRange = m.group(0);
            if (!ageRange.startsWith("-") && !ageRange.startsWith("+")) {
                return ageRange;
            } else {
                return ageRange.substring(1);
            }
        } else {
            return ageRange;
        }
    }

    public static boolean isEnabled() {
        return true;
    }
    /**
     * Each entry has the form unit_start-end, where s means seconds, m minutes and d days. An
     * "uplimit" entry has three parts and uses the last as its end. The label findBucket returns
     * keeps "uplimit" in place of the end number, for example "s_30-uplimit". A "downlimit" entry
     * catches negative values and is returned whole.
     */
    public static final String[] clickToInstallBuckets = new String[]{"s_0-10", "s_10-20", "s_20-30", "s_30-uplimit-60", "m_1-5", "m_5-10", "m_10-60", "m_60-uplimit-1440", "d_1-2", "d_2-uplimit-1000"};
    public static final String[] clickToDownloadBuckets = new String[]{"s_downlimit-0", "s_0-5", "s_5-10", "s_10-15", "s_15-30", "s_30-60", "s_60-uplimit-2147483647"};

  public static AttributionData.Gender parseGender(String adsetName) {
        if (TextUtils.isEmpty(adsetName)) {
            return AttributionData.Gender.UNKNOWN;
        } else {
            adsetName = adsetName.replaceAll(" ", "");
            adsetName = "-" + adsetName + "-";
        }

        if (adsetName.contains("[") && adsetName.contains("]")) {
            String[] values = adsetName.substring(adsetName.indexOf("[") + 1, adsetName.indexOf("]")).split("-");
            if (values.length == 3) {
                // The third bracket part decides the gender, ignoring case: "F" gives FEMALE and
                // "M" gives MALE. Anything else falls through to the checks below.
                if ("F".equals(values[2].toUpperCase())) {
                    return AttributionData.Gender.FEMALE;
                } else if ("M".equals(values[2].toUpperCase())) {
                    return AttributionData.Gender.MALE;
                }
            }
        }

        // Removes every character except letters, digits, CJK ideographs and the parentheses
        // listed in the class. It then looks for the Chinese characters for male and female,
        // checking male first.
        String adsetNameWithOnlyLetters = adsetName.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]", "");
        if (adsetNameWithOnlyLetters != null) {
            if (adsetNameWithOnlyLetters.contains("男")) {
                return AttributionData.Gender.MALE;
            }

            if (adsetNameWithOnlyLetters.contains("女")) {
                return AttributionData.Gender.FEMALE;
            }
        }

        // Otherwise a delimited token such as "-M-" or "+female-" decides the gender. Male tokens
        // are tried before female ones, and "W" also counts as female; no token gives UNKNOWN.
        Pattern pattern = Pattern.compile("(-|\\+)(M|m|male|Male|MALE)(-|\\+)");
        Matcher m = pattern.matcher(adsetName);
        if (m.find()) {
            return AttributionData.Gender.MALE;
        } else {
            pattern = Pattern.compile("(-|\\+)(W|w|F|f|Female|female|FEMALE)(-|\\+)");
            m = pattern.matcher(adsetName);
            if (m.find()) {
                return AttributionData.Gender.FEMALE;
            } else {
                return AttributionData.Gender.UNKNOWN;
            }
        }
    }

    public static void startAppsFlyer() {
        if (!isEnabled()) {
            return;
        }

        // Without a developer key from the config, none of the SDK setup below runs.
        String devKey = ConfigReader.getString("libCommons", "Analytics",  "FlyerKey");

        if (!TextUtils.isEmpty(devKey)) {
            String appsFlyerFCMSenderId;
            // This makes the SDK hold its reporting until a customer user id is supplied. The
            // UserIdListener registered below supplies that id through setCustomerIdAndTrack.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            appsFlyerFCMSenderId = ConfigReader.getString("libFramework", "Push", "SenderID");
            if (!TextUtils.isEmpty(appsFlyerFCMSenderId)) {
                AppsFlyerLib.getInstance().enableUninstallTracking(appsFlyerFCMSenderId);
            }

            PrefsStore prefsStore = PrefsStore.getInstance("Appsflyer_SharedPreference");
            String lastAppFlyerId = prefsStore.getString("LIBAPPFRAMEWORKAPPFLYERID", "");
            String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.getContext());
            // The SDK id is written only when it differs from the stored one; getAppsFlyerId later
            // loads this value.
            if (!TextUtils.equals(lastAppFlyerId, appsFlyerId)) {
                prefsStore.putString("LIBAPPFRAMEWORKAPPFLYERID", appsFlyerId);
            }

            AppsFlyerLib.getInstance().registerConversionListener(AppContext.getContext(), new AppsFlyerConversionListener() {
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    String savedMapStr = PrefsStore.getInstance("Appsflyer_SharedPreference").getString("libAppFramework_AppsFlyerPublisher", null);
                    // Data identical to the saved JSON is ignored, so a repeated callback does not
                    // refresh the config or broadcast again. recordInstallEvents also has its own
                    // one-time flag.
                    if (TextUtils.equals(new JSONObject(conversionData).toString(), savedMapStr)) {
                        return;
                    }
                    getInstance(AppContext.getContext()).recordInstallEvents(conversionData);
                    try {
                        // The config refresh runs before the result broadcast. An exception from
                        // either is reported with its stack trace instead of propagating into the
                        // SDK callback.
                        RequestConfig.refresh();
                        AttributionManager.sendResultBroadcast();
                    } catch (Exception e) {
                        EventReporter.logSingleParamEvent("Appsflyer_onInstallConversionFailure", "refreshconfig", Log.getStackTraceString(e));
                    }
                }

                public void onInstallConversionFailure(String errorMessage) {
                    EventReporter.logSingleParamEvent("Appsflyer_onInstallConversionFailure", "fail_Reason", TextUtils.isEmpty(errorMessage) ? "empty_failreason" : errorMessage);
                }

                public void onAppOpenAttribution(Map<String, String> attributionData) {
                }

                public void onAttributionFailure(String errorMessage) {
                }
            });
            // The cast requires AppContext.getContext() to return the Application instance.
            AppsFlyerLib.getInstance().startTracking((Application) AppContext.getContext(), devKey);
            AppContext.registerUserIdListener(new AppContext.UserIdListener() {
                @Override
                public void onUserId(String userId) {
                    AppsFlyerLib.getInstance().setCustomerIdAndTrack(userId, AppContext.getContext());
                }
            });
        }
    }

    /**
     * Walks the buckets in order and returns the first whose range holds seconds. The start is
     * inclusive and the end exclusive, and minute and day bounds are scaled to seconds. For
     * example, 400 seconds against clickToInstallBuckets passes the s buckets (all ending by 60),
     * fails m_1-5 and matches m_5-10, since 300 <= 400 < 600. Negative values find nothing in
     * clickToInstallBuckets, which has no downlimit entry, so "" is returned.
     */
    public final String findBucket(long seconds, String[] buckets) {
        for (String bucket : buckets) {
            String[] bucketTemp = bucket.split("_");
            String[] bucketLimit = bucketTemp[1].split("-");
            if (bucketLimit[0].equals("downlimit")) {
                if (seconds < 0) {
                    return bucket;
                }
            } else {
                long start = Long.valueOf(bucketLimit[0]);
                long end = Long.valueOf(bucketLimit.length == 2 ? bucketLimit[1] : bucketLimit[2]);
                if ("s".equals(bucketTemp[0]) && seconds >= start && seconds < end) {
                    return bucketTemp[0] + "_" + bucketLimit[0] + "-" + bucketLimit[1];
                } else if ("m".equals(bucketTemp[0]) && seconds >= start * 60L && seconds < end * 60L) {
                    return bucketTemp[0] + "_" + bucketLimit[0] + "-" + bucketLimit[1];
                } else if ("d".equals(bucketTemp[0]) && seconds >= start * 60L * 60L * 24L && seconds < end * 60L * 60L * 24L) {
                    return bucketTemp[0] + "_" + bucketLimit[0] + "-" + bucketLimit[1];
                }
            }
        }

        return "";
    }

    /**
     * Takes the run of digits and dots right after the first "prd" and returns it only if it is a
     * whole dotted number; otherwise it returns "0". For example, "us_prd1.2_x" gives "1.2".
     * "prd1." gives "0" because the pattern matches only "1", which is not the whole run. Input
     * with no "prd" also gives "0".
     */
    public final String extractPrdVersion(String input) {
        int index = input.indexOf("prd");
        if (index == -1) {
            return "0";
        } else {
            String substr = input.substring(index + 3);
            if (!TextUtils.isEmpty(substr)) {
                StringBuilder prdVersion = new StringBuilder();

                for (char c : substr.toCharArray()) {
                    if ((c < '0' || c > '9') && c != '.') {
                        break;
                    }

                    prdVersion.append(c);
                }

                Pattern pattern = Pattern.compile("((\\d+\\.)+\\d+)|\\d+");
                Matcher m = pattern.matcher(prdVersion.toString());
                if (m.find() && prdVersion.toString().equals(m.group(0))) {
                    return prdVersion.toString();
                }
            }

            return "0";
        }
    }

    /**
     * Reports two bucketed delays measured from the ad click: until the SDK's install time, and
     * until the package's first install time. It reports once, as recorded by the
     * HasReportAppsflyerClickEvent flag.
     */
    public final void reportClickEvent(Map<String, String> conversionData) {
        if ((conversionData != null) && (conversionData.size() != 0)) {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            PrefsStore appsflyerSharedPreferences = PrefsStore.getInstance(
                    "Appsflyer_SharedPreference");
            boolean reported = appsflyerSharedPreferences.getBoolean("HasReportAppsflyerClickEvent", false);
            if (reported) {
                return;
            }

            String clickTime = conversionData.get("click_time");
            String installTime = conversionData.get("install_time");

            // Both SDK timestamps are required. Without them nothing is reported and the flag
            // stays unset.
            if (TextUtils.isEmpty(clickTime) || TextUtils.isEmpty(installTime)) {
                return;
            }

            long appFirstInstallTime = 0;
            try {
                PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                        .getPackageInfo(AppContext.getContext().getPackageName(), 0);
                appFirstInstallTime = TimeUtils.convertTimestamp(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // Parsing uses the device's default time zone. Text that does not fit the pattern
            // yields null, which ends the report.
            Date clickDate = simpleDateFormat.parse(clickTime, new ParsePosition(0));
            Date installDate = simpleDateFormat.parse(installTime, new ParsePosition(0));

            if ((clickDate == null) || (installDate == null)) {
                return;
            }
            // Millisecond differences are truncated to whole seconds. For example, a click at
            // 10:00:00 and an install at 10:04:30 gives 270 seconds, which falls in bucket m_1-5.
            long clicktoInstallSec = (installDate.getTime() - clickDate.getTime()) / 1000;
            // If the first install time is earlier than the click, the value is negative and lands
            // in s_downlimit-0.
            long clicktoDownloadSec = (appFirstInstallTime - clickDate.getTime()) / 1000;

            String bucket = findBucket(clicktoInstallSec, clickToInstallBuckets);
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("clicktoinstall", bucket);
            EventReporter.logLibraryEvent("lib_1", eventParams);

            bucket = findBucket(clicktoDownloadSec, clickToDownloadBuckets);
            eventParams = new HashMap<>();
            eventParams.put("clicktodownloadtime", bucket);
            EventReporter.logLibraryEvent("lib_1", eventParams);
            // Set only after both events have been logged.
            appsflyerSharedPreferences.putBoolean("HasReportAppsflyerClickEvent", true);
        }
    }

    /**
     * Runs the reporting steps in separate try blocks, so a failure in one does not stop the next.
     * The recorded flag is set at the end even if steps failed. After that, later conversion
     * callbacks change nothing here, and the saved JSON stays the first map seen.
     */
    public final void recordInstallEvents(Map<String, String> conversionData) {
        PrefsStore prefsStore = PrefsStore.getInstance("Appsflyer_SharedPreference");
        if (!prefsStore.getBoolean("libappframework_key_appsflyer_recorded", false)) {
            try {
                recordDeepLinkMessage(conversionData);
            } catch (Exception e) {
                EventReporter.logSingleParamEvent("Appsflyer_onInstallConversionFailure", "recordFlyerMessage", Log.getStackTraceString(e));
            }

            try {
                // These two calls share one try block, so an exception in reportClickEvent skips
                // resolveSalePoint.
                reportClickEvent(conversionData);
                resolveSalePoint(conversionData);
            } catch (Exception e) {
                EventReporter.logSingleParamEvent("Appsflyer_onInstallConversionFailure", "logAppsFlyerEvent", Log.getStackTraceString(e));
            }

            try {
                Map<String, String> adsetParams = new HashMap<>();
                // Uses the same af_-first lookup as parseAttributionData. After the second lookup,
                // adset holds the adset name, which the age, gender and sale point checks below
                // use.
                String adset = conversionData.get("af_adset_id");
                if (TextUtils.isEmpty(adset)) {
                    adset = conversionData.get("adset_id");
                }

                if (!TextUtils.isEmpty(adset)) {
                    adsetParams.put("adset_id", adset);
                }

                adset = conversionData.get("af_adset");
                if (TextUtils.isEmpty(adset)) {
                    adset = conversionData.get("adset");
                }

                if (!TextUtils.isEmpty(adset)) {
                    adsetParams.put("adset", adset);
                }

                if (conversionData != null) {
                    try {
                        StringBuilder sb = new StringBuilder();
                        // Flattens the whole map as {key:value,...} and drops the trailing comma.
                        // An empty map gives "no value".
                        Iterator iterator = conversionData.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            sb.append(entry.getKey() + ":" + entry.getValue() + ",");
                        }

                        int count = sb.length();
                        String value = "no value";
                        if (count > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            value = "{" + sb + "}";
                        }

                        adsetParams.put("result", value);
                    } catch (Exception e) {
                        // the remaining parameters are still reported
                    }
                }

                // Each diagnostic key is added only when its value could not be derived, and
                // carries the adset name or "adset_null". For example, adset "[18-24-F]" adds
                // neither adset_age nor adset_gendor.
                String result = parseAgeRange(adset);
                if ("unknown".equals(result)) {
                    adsetParams.put("adset_age", TextUtils.isEmpty(adset) ? "adset_null" : adset);
                }

                if (AttributionData.Gender.UNKNOWN == parseGender(adset)) {
                    adsetParams.put("adset_gendor", TextUtils.isEmpty(adset) ? "adset_null" : adset);
                }

                // Reads the sale point that resolveSalePoint may have stored above. "0" or empty
                // here means no prd version was found, no adset existed, or that step failed.
                result = getSavedSalePoint();
                if ("0".equals(result) || TextUtils.isEmpty(result)) {
                    adsetParams.put("adset_sale_point", TextUtils.isEmpty(adset) ? "adset_null" : adset);
                }

                EventReporter.logEvent("APPSFLYER_CALLBACK_RESULT", adsetParams);
            } catch (Exception e) {
                EventReporter.logSingleParamEvent("Appsflyer_onInstallConversionFailure", "logflurry", Log.getStackTraceString(e));
            }

            prefsStore.putBoolean("libappframework_key_appsflyer_recorded", true);
        }
    }

    /**
     * Resolves only once, because an already saved sale point, even "0", is left alone. An
     * af_adset of "null", in any case, also falls back to the plain adset key.
     */
    public final void resolveSalePoint(Map<String, String> conversionData) {
        if ((conversionData != null) && (conversionData.size() != 0) && TextUtils.isEmpty(getSavedSalePoint())) {
            String adset = conversionData.get("af_adset");
            if (TextUtils.isEmpty(adset) || "null".equalsIgnoreCase(adset)) {
                adset = conversionData.get("adset");
            }

            if (!TextUtils.isEmpty(adset)) {
                String salePoint = extractPrdVersion(adset);
                Map<String, String> params = new HashMap<>();
                params.put("AdSet", adset);
                params.put("SalePoint", salePoint);
                EventReporter.logEvent("ResolvedSalePoint", params);
                // Written to the default store rather than the attribution store, which is where
                // getSavedSalePoint reads it.
                PrefsStore.getDefault().putString("libappframework_key_adset_salepoint", salePoint);
            }
        }
    }

    /**
     * Saves the full conversion map as JSON under the key read by parseAttributionData and by the
     * callback's duplicate check. It then logs the non-empty values of a fixed set of fields. A
     * null or empty map saves nothing.
     */
    public final void recordDeepLinkMessage(Map<String, String> conversionData) {
        if ((conversionData != null) && (conversionData.size() != 0)) {
            PrefsStore prefsStore = PrefsStore.getInstance("Appsflyer_SharedPreference");
            JSONObject conversionDataJSON = new JSONObject(conversionData);
            prefsStore.putString("libAppFramework_AppsFlyerPublisher", conversionDataJSON.toString());
            Map<String, String> eventValues = new HashMap<>();
            String status = conversionData.get("af_status");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("af_status", status);
            }

            status = conversionData.get("media_source");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("media_source", status);
            }

            // The campaign id falls back from af_c_id to campaign_id and is always reported under
            // "campaign_id".
            status = conversionData.get("af_c_id");
            if (TextUtils.isEmpty(status)) {
                status = conversionData.get("campaign_id");
            }

            if (!TextUtils.isEmpty(status)) {
                eventValues.put("campaign_id", status);
            }

            status = conversionData.get("campaign");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("campaign", status);
            }

            status = conversionData.get("agency");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("agency", status);
            }

            status = conversionData.get("af_siteid");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("af_siteid", status);
            }

            status = conversionData.get("af_channel");
            if (!TextUtils.isEmpty(status)) {
                eventValues.put("af_channel", status);
            }

            // No event is sent when none of the listed fields has a value.
            if (eventValues.size() > 0) {
                EventReporter.logEvent("AppsFlyerDeepLinkEvent", eventValues);
            }
        }
    }
}
