/*
 * Converts an app version, version code and OS version to a JSON string and back, using the public
 * static key names in both directions.
 */
package app.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    public static String appVersionKey = "appVersion";
    public static String versionCodeKey = "appVersionCode";
    public static String osVersionKey = "osVersion";
    public int versionCode;
    public String appVersion;
    public String osVersion;

    /**
     * Returns null for null or empty input, invalid JSON, or a missing appVersion or osVersion; a
     * missing appVersionCode becomes -1.
     */
    public static AppVersionInfo parse(String val) {

        if (TextUtils.isEmpty(val))
            return null;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(val);

            AppVersionInfo info = new AppVersionInfo();
            info.versionCode = jsonObject.optInt(versionCodeKey, -1);
            info.appVersion = jsonObject.getString(appVersionKey);
            info.osVersion = jsonObject.getString(osVersionKey);

            return info;

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {

        JSONObject jsonObject;
        // Returns an empty string if building the JSON fails, which parse maps back to null.
        String val = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put(versionCodeKey, this.versionCode);
            jsonObject.put(appVersionKey, this.appVersion);
            jsonObject.put(osVersionKey, this.osVersion);

            val = jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return val;
    }
}
