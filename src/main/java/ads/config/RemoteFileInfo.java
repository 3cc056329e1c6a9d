/*
 * Holds a config file's lastModified, eTag and recorded SDK version, stored as one JSON string
 * under a single key in that config's preference file through ConfigStore. ConfigStore.loadConfig
 * compares desFileSdkVersion with the current version and saves an updated value after copying a
 * fresh file.
 */
package ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.core.CrashlyticsCore;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * 记录网络文件更新状态 lastModified / eTag
 */

public class RemoteFileInfo {
    public String lastModified;
    public String eTag;
    public String desFileSdkVersion;

    /**
     * With nothing stored all three fields stay null; stored JSON missing a key gives an empty
     * string through optString, and unparsable text is logged and leaves the fields null.
     */
    public static RemoteFileInfo load(final Context context, String configFileName) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
        final String jsonString = ConfigStore.readPreferenceString(context, configFileName, "goldeneye.remote_file_last_modify_info", "");
        if (TextUtils.isEmpty(jsonString)) {
            return remoteFileInfo;
        }
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            remoteFileInfo.lastModified = jsonObject.optString("lastModified");
            remoteFileInfo.eTag = jsonObject.optString("eTag");
            remoteFileInfo.desFileSdkVersion = jsonObject.optString("desFileSdkVersion");
            Logger.info("GEConfig", "readFromDisk  lastModified  " + remoteFileInfo.lastModified + "  eTag  " + remoteFileInfo.eTag + "  desFileSdkVersion  " + remoteFileInfo.desFileSdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable e1) {
            }
        }
        return remoteFileInfo;
    }

    /**
     * org.json drops a key whose value is null, so unset fields are left out and come back as
     * empty strings on load; returns null only if building the JSON fails.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModified", lastModified);
            jsonObject.put("eTag", eTag);
            jsonObject.put("desFileSdkVersion", desFileSdkVersion);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable e1) {
            }
        }
        return null;
    }

    /**
     * Nothing is written when toJson returns null, leaving any earlier record in place.
     */
    public void save(final Context context, String configFileName) {
        String jsonText = this.toJson();
        if (jsonText != null) {
            ConfigStore.savePreferenceString(context, configFileName, "goldeneye.remote_file_last_modify_info", jsonText);
        }
    }
}
