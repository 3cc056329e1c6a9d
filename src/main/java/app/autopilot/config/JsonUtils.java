/*
 * Gson helpers for the autopilot requests: deep copies of JSON trees, reading and writing JSON
 * files and assets, pretty-printing for debug logs, and building the device and audience objects
 * sent to the server. buildAudienceInfo wraps buildDeviceInfo and adds consent-gated identifiers
 * and publisher attribution fields, with sanitize and putIfValid removing empty or placeholder
 * values. The readers log failures and return an empty object instead of throwing.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import app.autopilot.targeting.AdvertisingIdUtils;
import app.autopilot.targeting.AppInfo;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;

public class JsonUtils {
  /**
   * Deep copy: each element goes through copyElement, so nested objects and arrays in the result
   * are new instances, while primitives and nulls are shared with the source.
   */
  public static com.google.gson.JsonArray copyArray(com.google.gson.JsonArray array) {
    com.google.gson.JsonArray copy = new com.google.gson.JsonArray();
    Iterator<com.google.gson.JsonElement> iterator = array.iterator();

    while (iterator.hasNext()) {
      com.google.gson.JsonElement element = iterator.next();
      copy.add(copyElement(element));
    }

    return copy;
  }

  /**
   * Returns the element itself when it is a primitive or JSON null. Otherwise it rebuilds it
   * through copyObject or copyArray, recursing into nested entries. Any other kind throws.
   */
  public static com.google.gson.JsonElement copyElement(com.google.gson.JsonElement element) {
    if (!element.isJsonPrimitive() && !element.isJsonNull()) {
      if (element.isJsonObject()) {
        return copyObject(element.getAsJsonObject());
      } else if (element.isJsonArray()) {
        return copyArray(element.getAsJsonArray());
      } else {
        throw new UnsupportedOperationException("Unsupported element: " + element);
      }
    } else {
      return element;
    }
  }

  /**
   * Device fields shared by buildAudienceInfo. Brand, model, OS release and region go through
   * sanitize, so placeholders like "unknown" become empty strings rather than being dropped.
   */
  public static com.google.gson.JsonObject buildDeviceInfo(Context context) {
    com.google.gson.JsonObject info = new com.google.gson.JsonObject();
    // Holds the negation of isUserInitComplete: true while the user init is not complete.
    info.addProperty("new_initial_user", !AutoPilotPrefs.isUserInitComplete(context));
    info.addProperty("bundle_id", context.getPackageName());
    info.addProperty("os_version", sanitize(Build.VERSION.RELEASE));
    info.addProperty("app_version", AppInfo.getAppVersion(context));
    info.addProperty("region", sanitize(CountryDetector.getInstance().getCountry()));
    // Raw UTC offset in seconds, without daylight saving; for example, UTC+8 gives 28800000 / 1000
    // = 28800.
    info.addProperty("time_zone", TimeZone.getDefault().getRawOffset() / 1000);
    info.addProperty("platform", "android");
    info.addProperty("device_type", "Phone");
    info.addProperty("device_brand", sanitize(Build.BRAND));
    info.addProperty("device_model", sanitize(Build.MODEL));
    info.addProperty("__language", AppUtils.getLanguage());
    return info;
  }

  /**
   * Returns an empty object for an empty name or for any open or parse failure; the stream is
   * closed in finally either way.
   */
  public static com.google.gson.JsonObject loadJsonAsset(Context context, String fileName) {
    com.google.gson.JsonObject result = new com.google.gson.JsonObject();
    if (TextUtils.isEmpty(fileName)) {
      return result;
    } else {
      InputStream is = null;

      try {
        is = context.getAssets().open(fileName);
        result = readJson(is);
        return result;
      } catch (Exception e) {
        DebugLog.log("err:" + e.getMessage());
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (Exception e) {
          }
        }

      }

      return result;
    }
  }

  /**
   * Rebuilds each entry through copyElement, so changing the copy never alters the nested objects
   * or arrays of the source.
   */
  public static com.google.gson.JsonObject copyObject(com.google.gson.JsonObject object) {
    com.google.gson.JsonObject copy = new com.google.gson.JsonObject();
    for (Map.Entry<String, com.google.gson.JsonElement> entry : object.entrySet()) {
      copy.add(entry.getKey(), copyElement(entry.getValue()));
    }
    return copy;
  }

  /**
   * Parses the whole stream as one JSON value and casts it to an object. On a read error, or when
   * the top-level value is not an object and the cast fails, it logs and returns an empty object.
   * Closing the JsonReader also closes the wrapped stream reader.
   */
  public static com.google.gson.JsonObject readJson(InputStream stream) {
    com.google.gson.JsonObject result = new com.google.gson.JsonObject();
    InputStreamReader streamReader = null;
    com.google.gson.stream.JsonReader jsonReader = null;

    try {
      streamReader = new InputStreamReader(stream, "utf-8");
      jsonReader = new com.google.gson.stream.JsonReader(streamReader);
      result = (com.google.gson.JsonObject) (new JsonParser()).parse(jsonReader);
    } catch (Exception e) {
      DebugLog.log("ERR:" + e.getMessage());
      return result;
    } finally {
      if (jsonReader != null) {
        try {
          jsonReader.close();
        } catch (Exception e) {
        }
      }

    }

    return result;
  }

  /**
   * Same contract as loadJsonAsset, but for a filesystem path: an empty path or any failure gives
   * an empty object.
   */
  public static com.google.gson.JsonObject readJsonFile(String filepath) {
    com.google.gson.JsonObject res = new com.google.gson.JsonObject();
    if (TextUtils.isEmpty(filepath)) {
      return res;
    }

    InputStream is = null;
    try {
      is = new FileInputStream(filepath);
      res = readJson(is);
      return res;
    } catch (Exception e) {
      DebugLog.log("err:" + e.getMessage());
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }
    return res;
  }

  /**
   * Returns "" when the key is absent, when the value is JSON null, or when getAsString throws.
   * Logging that error needs AppContextHolder set first.
   */
  public static String getStringValue(com.google.gson.JsonObject object, String key) {
    String ret = "";
    com.google.gson.JsonElement el = object.get(key);
    try {
      if (el != null && !el.isJsonNull()) {
        ret = el.getAsString();
      }
    } catch (ClassCastException |IllegalStateException e) {
      DebugLog.log(AppContextHolder.getContext(), e.toString());
    }
    return ret;
  }

  /**
   * Serializes the map with a default Gson, so its values may be any type Gson can serialize.
   */
  public static String mapToJson(Map<String, ?> map) {
    return (new com.google.gson.Gson()).toJson(map);
  }

  /**
   * A null object gives the literal text "null"; otherwise the result is its string form,
   * pretty-printed only in debug mode.
   */
  public static String encodeJsonObject(JSONObject object) {
    return object == null ? "null" : prettyPrintIfDebug(object.toString());
  }

  // Adds the value only if it is not empty or a placeholder such as "unknown"
  public static void putIfValid(com.google.gson.JsonObject object, String key, String value) {
    String sanitized = sanitize(value);
    // Unlike buildDeviceInfo, which stores blanks, this skips the key entirely; for example,
    // "None" leaves the object unchanged.
    if (!TextUtils.isEmpty(sanitized)) {
      object.addProperty(key, sanitized);
    }

  }

  /**
   * Builds a request body with top-level ids, timestamps and custom_audience, plus an audience
   * object from buildDeviceInfo. Identifiers and publisher fields are added only when the stored
   * GDPR consent is explicitly true, and a null consent also leaves out isAuthorized.
   */
  public static com.google.gson.JsonObject buildAudienceInfo(Context context) {
    com.google.gson.JsonObject request = new com.google.gson.JsonObject();
    request.addProperty("autopilot_code", RemoteConfig.getInstance().getAutopilotId());
    request.addProperty("sdk_version", AppInfo.getSdkVersion(context));
    com.google.gson.JsonObject audience = buildDeviceInfo(context);
    Boolean sampleUser = AutoPilotPrefs.getSampleUser(context);
    if (sampleUser != null) {
      audience.addProperty("is_sample_user", sampleUser);
    }

    com.google.gson.JsonObject customAudience = AutoPilotPrefs.getAudienceProperty(context);
    // custom_audience is sent only when at least one property is stored.
    if (customAudience.size() > 0) {
      request.add("custom_audience", customAudience);
      AutoPilotLogger.log("Autopilot-CustomAudience", String.valueOf(customAudience));
    }

    request.addProperty("local_timestamp", System.currentTimeMillis());
    request.addProperty("local_ServerTime_Offset", AutoPilotPrefs.getServerTimeOffset(context));
    Boolean isAuthorized = AutoPilotPrefs.getGdprConsent(context);
    if (isAuthorized != null) {
      request.addProperty("isAuthorized", isAuthorized);
    }

    // A null Boolean fails the first check, so the unboxing that follows cannot throw.
    if (isAuthorized != null && isAuthorized) {
      request.addProperty("device_id", AutoPilotPrefs.getOrCreateInstallationUuid(context));
      String uid = RemoteConfig.getInstance().getUserId();
      if (!TextUtils.isEmpty(uid)) {
        request.addProperty("customer_user_id", uid);
      }

      String advertisingId = AdvertisingIdUtils.getAdvertisingId(context);
      if (!TextUtils.isEmpty(advertisingId)) {
        request.addProperty("advertising_id", advertisingId);
      }

      UserProfile profile = AutoPilotPrefs.getPublisherInfo(context);
      // A default profile adds no attribution fields at all.
      if (!profile.isDefault()) {
        try {
          if (!TextUtils.isEmpty(profile.getAge()) && !profile.getAge().toLowerCase().equalsIgnoreCase("unknown")) {
            String uaAge = profile.getAge();
            DebugLog.log("uaAge:" + uaAge);
            // Age is given either as "min+" or as "min-max"
            if (uaAge.contains("+")) {
              // For example, "25+" is trimmed and stripped to "25", which gives ua_age_min 25.
              audience.addProperty("ua_age_min", Integer.parseInt(uaAge.trim().replace("+", "")));
            } else if (uaAge.contains("-")) {
              // For example, "18-24" gives min 18 and max 24. With "18-x", min 18 has already been
              // added when the second parse throws, and the catch below keeps it.
              String[] agestr = uaAge.split("-");
              audience.addProperty("ua_age_min", Integer.parseInt(agestr[0]));
              audience.addProperty("ua_age_max", Integer.parseInt(agestr[1]));
            }
          }
        } catch (Exception e) {
          DebugLog.log("uaAge parse err:" + e.getMessage());
        }
        putIfValid(audience, "download_channel", profile.getDownloadChannel());
        // Enum names pass through the same filter as strings, so a constant whose name matches a
        // placeholder, ignoring case, is dropped.
        putIfValid(audience, "ua_gender", profile.getGender().name());
        putIfValid(audience, "af_status", profile.getAcquisitionType().name());
        putIfValid(audience, "media_source", profile.getSource());
        putIfValid(audience, "campaign", profile.getCampaign());
        putIfValid(audience, "campaign_id", profile.getCampaignId());
        putIfValid(audience, "agency", profile.getAgency());
        putIfValid(audience, "ad_id", profile.getAdId());
        putIfValid(audience, "adset", profile.getAdset());
        putIfValid(audience, "adset_id", profile.getAdsetId());
        // adgroup and adgroup_id repeat the adset values under a second key.
        putIfValid(audience, "adgroup", profile.getAdset());
        putIfValid(audience, "adgroup_id", profile.getAdsetId());
      }
    }
    request.add("audience", audience);
    return request;
  }

  /**
   * Same null handling and debug pretty-printing as encodeJsonObject, for Gson objects.
   */
  public static String encodeObject(com.google.gson.JsonObject info) {
    return info == null ? "null" : prettyPrintIfDebug(info.toString());
  }

  /**
   * Blanks null, empty, or a case-insensitive match of a whole list entry, e.g. "Unknown" gives
   * "".
   */
  public static String sanitize(String value) {
    return !TextUtils.isEmpty(value) && !java.util.Arrays.asList("null", "others", "unknown", "none").contains(value.toLowerCase()) ? value : "";
  }

  /**
   * Writes the object to path, replacing any existing file; errors are logged, not thrown. Both
   * writers are flushed before the log line, and failures on close are ignored.
   */
  public static void writeJsonFile(com.google.gson.JsonObject json, String path) {
    OutputStream os = null;
    com.google.gson.stream.JsonWriter jos = null;
    try {
      os = new FileOutputStream(path);
      jos = new com.google.gson.stream.JsonWriter(new OutputStreamWriter(os));
      (new com.google.gson.Gson()).toJson(json, jos);
      jos.flush();
      os.flush();
      DebugLog.log("saved ---------->" + path);
    } catch (Exception e) {
      DebugLog.log("err:" + e.getMessage());
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException esx) {
        }
      }
      if (jos != null) {
        try {
          jos.close();
        } catch (IOException exx) {
        }
      }
    }
  }

  // Pretty-prints the JSON only when debug logging is enabled
  public static String prettyPrintIfDebug(String json) {
    // Outside debug mode the text is returned unchanged; in debug mode, text that fails to parse
    // is also returned unchanged.
    if (!DebugLog.debugEnabled) {
      return json;
    }
    try {
      com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
      builder.setPrettyPrinting();
      json = builder.create().toJson((new JsonParser()).parse(json));
    } catch (Exception e) {

    }
    return json;
  }
}
