/*
 * Loads a JSON config into a map, preferring a copy in the app's internal files directory and
 * refreshing that copy from a raw resource, and offers typed read and write helpers for a
 * per-config SharedPreferences file. loadConfig drives the flow: isRemoteFileStale decides whether
 * copyRawToFile runs, a successful copy records the SDK version through RemoteFileInfo, then
 * readLocalConfig is tried with readRawConfig as the fallback. Every preference helper derives its
 * file name the same way, so RemoteFileInfo's record lives beside other values stored for that
 * config.
 */
package ads.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.IoUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.MapUtils;
import ad.placement.AdType;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigStore {

    /**
     * Returns null when no bytes come back, otherwise whatever JsonUtils.toMap yields for the
     * decoded text; loadConfig treats a null result as a failed read.
     */
    public static Map<String, ?> readLocalConfig(Context context, String configFileName) {
        byte[] bytes = IoUtils.readInternalFile(context, configFileName, true);
        String json = null;
        Map<String, ?> map = null;
        if (bytes != null) {
            json = new String(bytes);
            map = JsonUtils.toMap(json);
        }

        // The check keeps the whole file text from being concatenated into a log line when logging
        // is off.
        if (Logger.isEnabled()) {
            Logger.logConfigBlock("read local " + configFileName + " - result : ", bytes == null ? "null" : json);
        }
        return map;
    }

    /**
     * Refreshes the local copy from the raw resource when it is missing or the SDK version changed,
     * then reads it, falling back to the raw resource if the local copy cannot be read.
     */
    public static Map<String, ?> loadConfig(Context context, String configFileName, int rawResourceId, String currentSdkVersion, RemoteFileInfo remoteFileInfo) {
        // remoteFileInfo and currentSdkVersion must be non-null, since the staleness check
        // dereferences both.
        if (isRemoteFileStale(context, configFileName, remoteFileInfo, currentSdkVersion)) {
            // The version is recorded only after a successful copy, so a failed copy leaves the
            // record unchanged and the copy is tried again on the next load.
            if (copyRawToFile(context, configFileName, rawResourceId)) {
                // update 'desFileSdkVersion'
                remoteFileInfo.desFileSdkVersion = currentSdkVersion;
                remoteFileInfo.save(context, configFileName);
            }
        }
        Map<String, ?> map = readLocalConfig(context, configFileName);
        // A null map covers both an unreadable file and text that did not parse into a map.
        if (map == null) {
            Logger.info("GEConfig", "warning!! read file from data folder failed! read from raw folder");
            map = readRawConfig(context, configFileName, rawResourceId);
        }
        return map;

    }

    /**
     * Keeps only the entry keyed by AdType.SPLASH's ad name and the "adAdapter" entry; without a
     * splash entry the result is an empty map, never null, and with splash but no adAdapter,
     * "adAdapter" is stored with a null value.
     */
    public static Map<String, ?> filterSplashConfig(Context context, Map<String, ?> splashConfigMap) {
        Map<String, ?> splashMap = MapUtils.getNestedMap(splashConfigMap, AdType.SPLASH.getAdName());
        Map<String, ?> adAdapterMap = MapUtils.getNestedMap(splashConfigMap, "adAdapter");
        Map<String, Object> targetMap = new HashMap<>();
        if (splashMap != null) {
            targetMap.put(AdType.SPLASH.getAdName(), splashMap);
            targetMap.put("adAdapter", adAdapterMap);
        }
        return targetMap;
    }

    /**
     * Every preference helper opens the file named configFileName plus "_preferences", so "splash"
     * gives "splash_preferences"; apply updates memory at once and writes to disk later, with no
     * result to check.
     */
    public static void removePreference(Context context, String configFileName, String key) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).apply();
    }

    public static void savePreferenceInt(Context context, String configFileName, String key, int value) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value).apply();
    }

    public static void savePreferenceLong(Context context, String configFileName, String key, long value) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value).apply();

    }

    public static void savePreferenceString(Context context, String configFileName, String key, String value) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).apply();

    }

    /**
     * Writes the raw resource under configFileName in the internal files directory and returns
     * IoUtils.copyToFile's success flag, which loadConfig uses to decide whether to record the SDK
     * version.
     */
    public static boolean copyRawToFile(Context context, String configFileName, int rawResourceId) {
        File configFile = new File(context.getFilesDir().getPath(), configFileName);

        InputStream in = context.getResources().openRawResource(rawResourceId);
        boolean result = IoUtils.copyToFile(in, configFile.getAbsolutePath());

        Logger.info("GEConfig", "copy res/raw/" + configFileName + " to SD卡 －" + " result :" + " " + result);
        return result;
    }

    /**
     * True when the local copy is absent or the recorded version differs; a record never saved has
     * a null version and one saved without that key loads as an empty string, so "2.1" against
     * either gives true.
     */
    public static boolean isRemoteFileStale(Context context, String configFileName, RemoteFileInfo remoteFileInfo, String currentSdkVersion) {

        File configFile = new File(context.getFilesDir(), configFileName);
        boolean ifOriginFileExist = configFile.exists();
        Logger.info("GEConfig", "SD卡 " + configFileName + " is exist ？ " + " " + ifOriginFileExist);

        boolean ifSdkVersionChanged = !currentSdkVersion.equals(remoteFileInfo.desFileSdkVersion);
        Logger.info("GEConfig", "SdkVersion is changed ？" + " " + ifSdkVersionChanged);

        return !(ifOriginFileExist) || ifSdkVersionChanged;
    }

    public static int readPreferenceInt(Context context, String configFileName, String key, int defaultValue) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long readPreferenceLong(Context context, String configFileName, String key, long defaultValue) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String readPreferenceString(Context context, String configFileName, String key, String defaultValue) {
        String prefName = configFileName + "_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Same decoding, parsing and logging as readLocalConfig but from the bundled raw resource;
     * configFileName only labels the log line.
     */
    public static Map<String, ?> readRawConfig(Context context, String configFileName, int rawResourceId) {
        byte[] bytes = IoUtils.readRawResource(context, rawResourceId, true);
        String json = null;
        Map<String, ?> map = null;
        if (bytes != null) {
            json = new String(bytes);
            map = JsonUtils.toMap(json);
        }

        if (Logger.isEnabled()) {
            Logger.logConfigBlock("read res/raw/" + configFileName + " - result : ", bytes == null ? "null" : json);
        }
        return map;
    }
}
