/*
 * Stores install, session, region, consent and targeting state in one private SharedPreferences
 * file and exposes it as static save/get pairs, each resolving the file through getPrefs on every
 * call. Several pairs keep a "day stamp", the local midnight of the current day in the device time
 * zone, so a check such as isActiveToday is a single equality test against today's stamp. The
 * server clock offset is also cached in a static field that lazily loads from the file. Writes use
 * apply, so later reads in the process see a value at once while the disk write finishes in the
 * background.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.autopilot.targeting.AppInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.UUID;

/**
 * Autopilot Prefs
 */
public class AutoPilotPrefs {

    //TODO: DO NOT update this prefs name
    private static final String PREFS_AUTO_PILOT = "PREFS_AUTO_PILOT";
    /**
     * These strings are the keys in the file, so changing one leaves the value already saved under
     * the old string unread.
     */
    private static final String PREFS_KEY_INSTALL_DAY = "prefs_key_install_day";
    private static final String PREFS_KEY_INSTALL_DAY_TIME = "prefs_key_install_day_time";
    private static final String PREFS_KEY_SESSION_DURATION = "prefs_key_session_duration";
    private static final String PREFS_KEY_SERVER_TIME_OFFSET = "prefs_key_server_time_offset";
    private static final String PREFS_KEY_HAS_LOG_ACTIVE_TODAY = "prefs_key_has_log_active_today";
    private static final String PREFS_KEY_HAS_FRAMEWORK_GET = "prefs_key_has_framework_get";
    private static final String PREFS_KEY_AUTO_PILOT_CONFIG_VERSION = "prefs_key_auto_pilot_config_version";
    private static final String PREFS_KEY_IS_NEW_INITIAL_USER = "prefs_key_is_new_initial_user";
    private static final String PREFS_KEY_IS_GDPR_CONSENT_GRANTED = "prefs_key_is_gdpr_consent_granted";
    private static final String PREFS_KEY_HAS_CONNECTED_TO_SERVER_COUNT = "prefs_key_has_connected_to_server_count";
    private static final String PREFS_KEY_HAS_RECORD_INSTALL_DAY = "prefs_key_has_record_install_day";
    private static final String PREFS_KEY_LAST_REQUEST_TIMESTAMP = "prefs_key_last_request_timestamp";
    private static final String PREFS_KEY_AP_SEGMENT = "prefs_key_ap_segment";
    private static final String PREFS_KEY_GOOGLE_AD_ID = "prefs_key_google_ad_id";
    private static final String PREFS_KEY_CUSTOMER_USER_ID = "Prefs_key.Customer.UserId";
    private static final String PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_SEQUENCE_ID = "prefs_key_local_life_time_topic_case_sequence_id";
    private static final String PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_TO_RULE = "prefs_key_local_life_time_topic_case_to_rule";
    private static final String PREFS_KEY_RTOT_SHOWN = "prefs_key_rtot_shown";
    private static final String PREFS_KEY_IS_SAMPLE_USER = "prefs_key_is_sample_user";

    /**
     * Dotted keys for app, OS, region and session values, kept in the same file as the prefs_key
     * ones.
     */
    private static final String APP_CONFIG_VERSION = "app.version.code";
    private static final String APP_CONFIG_VERSION_NAME = "app.version.name";
    private static final String OS_CONFIG_VERSION_NAME = "os.version.name";
    private static final String REGION_IP_LOCALE = "region.iplocale";
    private static final String REGION_COUNTRY_CODE = "region.countrycode";
    private static final String SESSION_TOTAL_SESSION_COUNT = "session.total_session_count";
    private static final String SESSION_TOTAL_USAGE_SECONDS = "session.total_usage_seconds";
    private static final String SESSION_LAST_SESSION_ENDTIME = "session.last_session_end_time";
    private static final String SESSION_FIRST_SESSION_STARTIME = "session.first_session_start_time";
    private static final String SESSION_INSTALLATION_UUID = "app.installation.uuid";
    private static final String AUDIENCE_PROPERTY = "config.audience_property";

    /**
     * Keys read by getPublisherInfo, one per UserProfile field.
     */
    private static final String PUBLISHER_DEFAULT = "publisher.is_default";
    private static final String PUBLISHER_SEARCH = "publisher.is_search";
    private static final String PUBLISHER_CAMPAIGN = "publisher.campaign";
    private static final String PUBLISHER_CAMPAIGN_ID = "publisher.campaignID";
    private static final String PUBLISHER_AD_ID = "publisher.adId";
    private static final String PUBLISHER_AD_SET = "publisher.adset";
    private static final String PUBLISHER_AD_SET_ID = "publisher.adsetId";
    private static final String PUBLISHER_AD_SET_SALE_POINT = "publisher.adsetSalePoint";
    private static final String PUBLISHER_AGENCY = "publisher.agency";
    private static final String PUBLISHER_MEDIA_SOURCE = "publisher.mediaSource";
    private static final String PUBLISHER_DOWN_LOAD_CHANNEL = "publisher.downloadChannel";
    private static final String PUBLISHER_AGE = "publisher.uaAge";
    private static final String PUBLISHER_GENDER = "publisher.uaGender";
    private static final String PUBLISHER_INSTALL_MODE = "publisher.installMode";

    // difference between the local clock and the server clock, in milliseconds
    public static long serverTimeOffset = 0L;

    /**
     * Opens the same named file in MODE_PRIVATE on each call; Android returns one shared instance
     * per file name within the process, so all methods here see the same state.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_AUTO_PILOT, Context.MODE_PRIVATE);
    }

    /**
     * Acts on the first call only: the flag is set before the times are written, so any later call
     * returns early. It stores the exact install millis and, separately, that day's local
     * midnight; a first run at 14:30 stores the 14:30 millis as the install time and the same
     * day's 00:00 as the install day.
     */
    public static void recordInstallDay(Context context) {
        if (hasRecordedInstallDay(context))
            return;
        markInstallDayRecorded(context);
        long timeInMillis = System.currentTimeMillis();
        getPrefs(context).edit().putLong(PREFS_KEY_INSTALL_DAY_TIME, timeInMillis).apply();
        Date today = new Date(timeInMillis);
        // The deprecated Date(year, month, day) constructor takes the year-minus-1900 and
        // zero-based month that getYear and getMonth return, so this yields local midnight of the
        // same calendar day.
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        getPrefs(context).edit().putLong(PREFS_KEY_INSTALL_DAY, trimmedTime).apply();
    }

    /**
     * Compares today's local-midnight stamp with the one written by recordInstallDay, so it is
     * true only during the calendar day of install in the device's current time zone.
     */
    public static boolean isInstallDayToday(Context context) {
        long installDay = getPrefs(context).getLong(PREFS_KEY_INSTALL_DAY, 0);
        //if user init is complete, and install day is not recorded, return false;
        if (isUserInitComplete(context) && installDay == 0)
            return false;
        // With no day recorded the stored value is 0, which no current day stamp equals, so the
        // result is false on this path as well.
        Date today = new Date();
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        return trimmedTime == installDay;
    }

    /**
     * Stores the object as its JSON text; getAudienceProperty parses it back.
     */
    public static void saveAudienceProperty(Context context, JsonObject audience) {
        getPrefs(context).edit()
                .putString(AUDIENCE_PROPERTY, audience.toString())
                .apply();
    }

    /**
     * Returns an empty object when nothing is stored or the stored JSON is not an object, such as
     * an array; malformed text makes JsonParser throw JsonSyntaxException, which is not caught
     * here.
     */
    public static JsonObject getAudienceProperty(Context context) {
        String audienceJsonString = getPrefs(context).getString(AUDIENCE_PROPERTY, "");
        JsonElement jsonElement = new JsonObject();
        if (!TextUtils.isEmpty(audienceJsonString)) {
            jsonElement = new JsonParser().parse(audienceJsonString);
        }
        if (jsonElement.isJsonObject())
            return (JsonObject) jsonElement;
        return new JsonObject();
    }

    /**
     * Seconds since the exact install time, as a fraction: 90,500 ms elapsed gives 90.5. If
     * recordInstallDay never ran, the stored time is 0 and the result is seconds since the epoch.
     */
    public static double getInstallDayElapsedSeconds(Context context) {
        long installDayTime = getPrefs(context).getLong(PREFS_KEY_INSTALL_DAY_TIME, 0);
        return ((System.currentTimeMillis() - installDayTime) / 1000.0);
    }

    /**
     * Flag that turns recordInstallDay into a one-time action.
     */
    public static void markInstallDayRecorded(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_HAS_RECORD_INSTALL_DAY, true).apply();
    }

    public static boolean hasRecordedInstallDay(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_HAS_RECORD_INSTALL_DAY, false);
    }

    public static void setSessionDuration(Context context, int sessionDuration) {
        getPrefs(context).edit().putInt(PREFS_KEY_SESSION_DURATION, sessionDuration).apply();
    }

    public static int getSessionDuration(Context context) {
        // Returns 5 when no duration has been saved.
        return getPrefs(context).getInt(PREFS_KEY_SESSION_DURATION, 5);
    }

    /**
     * Keeps local minus server time, so local 10,000 and server 7,000 give 3,000, both in the
     * static cache and in the file. A server time of 0 or less is ignored, leaving any stored
     * offset unchanged.
     */
    public static void saveServerTimeOffset(Context context, long serverTime) {
        if (serverTime <= 0)
            return;
        serverTimeOffset = System.currentTimeMillis() - serverTime;
        getPrefs(context).edit().putLong(PREFS_KEY_SERVER_TIME_OFFSET, serverTimeOffset).apply();
    }

    /**
     * Loads the offset from the file the first time; because 0 also means "not loaded", a real
     * offset of 0 is re-read on each call, which still returns 0.
     */
    public static long getServerTimeOffset(Context context) {
        if (serverTimeOffset == 0) {
            serverTimeOffset = getPrefs(context).getLong(PREFS_KEY_SERVER_TIME_OFFSET, 0);
        }
        return serverTimeOffset;
    }

    /**
     * Estimates server time by subtracting the offset from the local clock: with an offset of
     * 3,000 and a local time of 10,500 it returns 7,500.
     */
    public static long getServerTime(Context context) {
        if (serverTimeOffset == 0) {
            serverTimeOffset = getPrefs(context).getLong(PREFS_KEY_SERVER_TIME_OFFSET, 0);
        }
        return System.currentTimeMillis() - serverTimeOffset;
    }

    /**
     * Stores today's local-midnight stamp; isActiveToday reads true only until the next local
     * midnight changes today's stamp.
     */
    public static void saveLogActiveToday(Context context) {
        Date today = new Date();
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        getPrefs(context).edit().putLong(PREFS_KEY_HAS_LOG_ACTIVE_TODAY, trimmedTime).apply();
    }

    /**
     * A missing stamp reads as 0 and never matches today's stamp.
     */
    public static boolean isActiveToday(Context context) {
        long hasLogTime = getPrefs(context).getLong(PREFS_KEY_HAS_LOG_ACTIVE_TODAY, 0);
        Date today = new Date();
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        return trimmedTime == hasLogTime;
    }

    /**
     * Set to true here; no method in this class clears it.
     */
    public static void markFrameworkGet(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_HAS_FRAMEWORK_GET, true).apply();
    }

    public static boolean hasFrameworkGet(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_HAS_FRAMEWORK_GET, false);
    }

    public static void saveAutoPilotConfigVersion(Context context, int version) {
        getPrefs(context).edit().putInt(PREFS_KEY_AUTO_PILOT_CONFIG_VERSION, version).apply();
    }

    /**
     * Returns 0 when no version has been saved.
     */
    public static int getAutoPilotConfigVersion(Context context) {
        return getPrefs(context).getInt(PREFS_KEY_AUTO_PILOT_CONFIG_VERSION, 0);
    }

    /**
     * Sets the flag that isInstallDayToday checks before it treats an unrecorded install day as
     * not today.
     */
    public static void markUserInitComplete(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_IS_NEW_INITIAL_USER, true).apply();
    }

    public static boolean isUserInitComplete(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_IS_NEW_INITIAL_USER, false);
    }

    public static void saveCountryCode(Context context, String countryCode) {
        getPrefs(context).edit().putString(REGION_COUNTRY_CODE, countryCode).apply();
    }

    public static void saveIpLocale(Context context, String ipLocale) {
        getPrefs(context).edit().putString(REGION_IP_LOCALE, ipLocale).apply();
    }

    /**
     * Both region getters return an empty string when nothing is saved.
     */
    public static String getCountryCode(Context context) {
        return getPrefs(context).getString(REGION_COUNTRY_CODE, "");
    }

    public static String getIpLocale(Context context) {
        return getPrefs(context).getString(REGION_IP_LOCALE, "");
    }

    /**
     * SessionManager.startNewSession reads this count, adds one and saves it back.
     */
    public static void saveTotalSessionCount(Context context, int totalSessionCount) {
        getPrefs(context).edit().putInt(SESSION_TOTAL_SESSION_COUNT, totalSessionCount).apply();
    }

    public static int getTotalSessionCount(Context context) {
        return getPrefs(context).getInt(SESSION_TOTAL_SESSION_COUNT, 0);
    }

    /**
     * Holds the running total that SessionManager.saveSessionInfo adds each ended session's
     * seconds to.
     */
    public static void saveTotalUsageSeconds(Context context, float totalUsageSeconds) {
        getPrefs(context).edit().putFloat(SESSION_TOTAL_USAGE_SECONDS, totalUsageSeconds).apply();
    }

    public static float getTotalUsageSeconds(Context context) {
        return getPrefs(context).getFloat(SESSION_TOTAL_USAGE_SECONDS, 0);
    }

    public static void saveLastSessionEndTime(Context context, long lastTime) {
        getPrefs(context).edit().putLong(SESSION_LAST_SESSION_ENDTIME, lastTime).apply();
    }

    public static long getLastSessionEndTime(Context context) {
        return getPrefs(context).getLong(SESSION_LAST_SESSION_ENDTIME, 0);
    }

    /**
     * The first write wins: a value is stored only while the saved time is 0 or less, so later
     * calls with another start time are ignored.
     */
    public static void saveFirstSessionStartTime(Context context, long startTime) {
        long firstStartTime = getPrefs(context).getLong(SESSION_FIRST_SESSION_STARTIME, 0);
        if (firstStartTime <= 0) {
            getPrefs(context).edit().putLong(SESSION_FIRST_SESSION_STARTIME, startTime).apply();
        }
    }

    public static long getFirstSessionStartTime(Context context) {
        return getPrefs(context).getLong(SESSION_FIRST_SESSION_STARTIME, 0);
    }


    /**
     * Generates a random UUID once and persists it; later calls return the stored string, and a
     * stored empty string is treated as absent.
     */
    public static String getOrCreateInstallationUuid(Context context) {
        String uuid = getPrefs(context).getString(SESSION_INSTALLATION_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            getPrefs(context).edit().putString(SESSION_INSTALLATION_UUID, uuid).apply();
        }

        return uuid;
    }

    /**
     * Writes the app version code, version name and OS release string through one editor and one
     * apply, so all three land together.
     */
    public static void saveAppAndOsVersion(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(APP_CONFIG_VERSION, AppInfo.getVersionCode(context));
        editor.putString(APP_CONFIG_VERSION_NAME, AppInfo.getVersionName(context));
        editor.putString(OS_CONFIG_VERSION_NAME, Build.VERSION.RELEASE);
        editor.apply();
    }

    /**
     * Builds a profile from the stored publisher fields, each falling back to the value a fresh
     * UserProfile already holds. Gender and install mode are stored as enum constant names;
     * valueOf throws IllegalArgumentException if the stored string matches no constant.
     */
    public static UserProfile getPublisherInfo(Context context) {
        UserProfile userProfile = new UserProfile();
        userProfile.setDefault(getPrefs(context).getBoolean(PUBLISHER_DEFAULT, userProfile.isDefault()));
        userProfile.setSearch(getPrefs(context).getBoolean(PUBLISHER_SEARCH, userProfile.isSearch()));
        userProfile.setCampaign(getPrefs(context).getString(PUBLISHER_CAMPAIGN, userProfile.getCampaign()));
        userProfile.setCampaignId(getPrefs(context).getString(PUBLISHER_CAMPAIGN_ID, userProfile.getCampaignId()));
        userProfile.setAdId(getPrefs(context).getString(PUBLISHER_AD_ID, userProfile.getAdId()));
        userProfile.setAdset(getPrefs(context).getString(PUBLISHER_AD_SET, userProfile.getAdset()));
        userProfile.setAdsetId(getPrefs(context).getString(PUBLISHER_AD_SET_ID, userProfile.getAdsetId()));
        userProfile.setAdsetSalePoint(getPrefs(context).getString(PUBLISHER_AD_SET_SALE_POINT, userProfile.getAdsetSalePoint()));
        userProfile.setAgency(getPrefs(context).getString(PUBLISHER_AGENCY, userProfile.getAgency()));
        userProfile.setSource(getPrefs(context).getString(PUBLISHER_MEDIA_SOURCE, userProfile.getSource()));
        userProfile.setDownloadChannel(getPrefs(context).getString(PUBLISHER_DOWN_LOAD_CHANNEL, userProfile.getDownloadChannel()));
        userProfile.setAge(getPrefs(context).getString(PUBLISHER_AGE, userProfile.getAge()));
        userProfile.setGender(UserProfile.Gender.valueOf(getPrefs(context).getString(PUBLISHER_GENDER, userProfile.getGender().toString())));
        userProfile.setAcquisitionType(UserProfile.AcquisitionType.valueOf(getPrefs(context).getString(PUBLISHER_INSTALL_MODE, userProfile.getAcquisitionType().toString())));
        return userProfile;
    }

    public static int getConnectedToServerCount(Context context) {
        return getPrefs(context).getInt(PREFS_KEY_HAS_CONNECTED_TO_SERVER_COUNT, 0);
    }

    /**
     * Reads the count and writes it back plus one, so a stored 2 becomes 3.
     */
    public static void incrementConnectedToServerCount(Context context) {
        int prevCount = getConnectedToServerCount(context);
        getPrefs(context).edit().putInt(PREFS_KEY_HAS_CONNECTED_TO_SERVER_COUNT, prevCount + 1).apply();
    }

    public static void saveGdprConsent(Context context, boolean isConsent) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_IS_GDPR_CONSENT_GRANTED, isConsent).apply();
    }

    /**
     * Returns a three-state answer: null when consent was never saved or reading threw, for
     * instance a ClassCastException when the key holds a non-boolean, and otherwise the saved
     * value.
     */
    public static Boolean getGdprConsent(Context context) {
        try {
            if (!getPrefs(context).contains(PREFS_KEY_IS_GDPR_CONSENT_GRANTED)) {
                return null;
            }
            return getPrefs(context).getBoolean(PREFS_KEY_IS_GDPR_CONSENT_GRANTED, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same local-midnight stamp as saveLogActiveToday but under its own key, so isRequestToday can
     * tell whether a request was already recorded this local day.
     */
    public static void saveLastRequestDay(Context context) {
        Date today = new Date();
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        getPrefs(context).edit().putLong(PREFS_KEY_LAST_REQUEST_TIMESTAMP, trimmedTime).apply();
    }

    public static boolean isRequestToday(Context context) {
        long latestRequestTime = getPrefs(context).getLong(PREFS_KEY_LAST_REQUEST_TIMESTAMP, 0);
        Date today = new Date();
        Date todayWithZeroTime = new Date(today.getYear(), today.getMonth(), today.getDate());
        long trimmedTime = todayWithZeroTime.getTime();
        return trimmedTime == latestRequestTime;
    }

    public static void saveApSegment(Context context, int apSegmentId) {
        getPrefs(context).edit().putInt(PREFS_KEY_AP_SEGMENT, apSegmentId).apply();
    }

    /**
     * Lazily assigns a segment from 0 to 99 by truncating Math.random() times 100, so 0.734 gives
     * 73, and saves it. Because 0 means unassigned, a draw of 0 is saved but replaced by a new
     * draw on the next call.
     */
    public static int getApSegment(Context context) {
        int apSegmentId = getPrefs(context).getInt(PREFS_KEY_AP_SEGMENT, 0);
        if (0 == apSegmentId) {
            apSegmentId = (int) (Math.random() * 100);
            saveApSegment(context, apSegmentId);
        }

        return apSegmentId;
    }

    public static void saveGoogleAdId(Context context, String adId) {
        getPrefs(context).edit().putString(PREFS_KEY_GOOGLE_AD_ID, adId).apply();
    }

    public static String getGoogleAdId(Context context) {
        return getPrefs(context).getString(PREFS_KEY_GOOGLE_AD_ID, "");
    }

    public static void saveCustomerUserId(Context context, String customerUserId) {
        getPrefs(context).edit().putString(PREFS_KEY_CUSTOMER_USER_ID, customerUserId).apply();
    }

    public static String getCustomerUserId(Context context) {
        return getPrefs(context).getString(PREFS_KEY_CUSTOMER_USER_ID, "");
    }

    /**
     * Stores the rule object as its JSON text.
     */
    public static void saveLocalLifeTimeTopicCaseRule(Context context, JsonObject rule) {
        getPrefs(context).edit().putString(PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_TO_RULE, rule.toString()).apply();
    }

    /**
     * Returns an empty object when nothing is stored; stored text that is not a JSON object makes
     * getAsJsonObject throw IllegalStateException, and malformed text makes parse throw.
     */
    public static JsonObject getLocalLifeTimeTopicCaseRule(Context context) {
        String json = getPrefs(context).getString(PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_TO_RULE, null);
        if (json == null)
            return new JsonObject();
        else {
            JsonElement jsonElement = new JsonParser().parse(json);
            return jsonElement.getAsJsonObject();
        }
    }

    /**
     * Returns the current counter and stores it plus one, so successive calls yield 0, 1, 2 and so
     * on.
     */
    public static int nextLocalLifeTimeTopicCaseSequenceId(Context context) {
        int key = getPrefs(context).getInt(PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_SEQUENCE_ID, 0);
        getPrefs(context).edit().putInt(PREFS_KEY_LOCAL_LIFE_TIME_TOPIC_CASE_SEQUENCE_ID, key + 1).apply();
        return key;
    }

    /**
     * RtotAlertManager.tryShowAlert sets this after showing its alert and checks it before showing
     * again.
     */
    public static void saveRtotShown(Context context, boolean rtotShown) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_RTOT_SHOWN, rtotShown).apply();
    }

    public static boolean isRtotShown(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_RTOT_SHOWN, false);
    }

    public static void saveSampleUser(Context context, boolean hasSampled) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_IS_SAMPLE_USER, hasSampled).apply();
    }

    /**
     * Works like getGdprConsent: null when unset or unreadable. The true default is never used,
     * because contains is checked first.
     */
    public static Boolean getSampleUser(Context context) {
        try {
            if (!getPrefs(context).contains(PREFS_KEY_IS_SAMPLE_USER)) {
                return null;
            }
            return getPrefs(context).getBoolean(PREFS_KEY_IS_SAMPLE_USER, true);
        } catch (Throwable e) {
            return null;
        }
    }
}
