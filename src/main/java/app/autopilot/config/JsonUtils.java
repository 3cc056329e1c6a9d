package app.autopilot.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import c.f.a.q;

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
  public static c.f.a.i copyArray(c.f.a.i array) {
    c.f.a.i copy = new c.f.a.i();
    Iterator iterator = array.iterator();

    while (iterator.hasNext()) {
      c.f.a.l element = (c.f.a.l) iterator.next();
      copy.a(copyElement(element));
    }

    return copy;
  }

  /**
   * Returns the element itself when m() or k() is true. Otherwise it rebuilds it through
   * copyObject or copyArray, recursing into nested entries. Any other kind throws.
   */
  public static c.f.a.l copyElement(c.f.a.l element) {
    if (!element.m() && !element.k()) {
      if (element.l()) {
        return copyObject(element.f());
      } else if (element.j()) {
        return copyArray(element.e());
      } else {
        throw new UnsupportedOperationException("Unsupported element: " + element);
      }
    } else {
      return element;
    }
  }

  public static c.f.a.o buildAudience(Context context) {
    c.f.a.o info = new c.f.a.o();
    // Holds the negation of isNewInitialUser.
    info.a("new_initial_user", !AutoPilotPrefs.isNewInitialUser(context));
    info.a("bundle_id", context.getPackageName());
    info.a("os_version", sanitize(Build.VERSION.RELEASE));
    info.a("app_version", AppInfo.getAppVersion(context));
    info.a("region", sanitize(CountryDetector.getInstance().getCountry2()));
    // Raw offset in seconds without daylight saving, e.g. UTC+8 gives 28800.
    info.a("time_zone", TimeZone.getDefault().getRawOffset() / 1000);
    info.a("platform", "android");
    info.a("device_type", "Phone");
    info.a("device_brand", sanitize(Build.BRAND));
    info.a("device_model", sanitize(Build.MODEL));
    info.a("__language", AppUtils.getLanguage());
    return info;
  }

  /**
   * An empty name or any open or parse error yields the fresh empty result.
   */
  public static c.f.a.o loadFromAsset(Context context, String fileName) {
    c.f.a.o result = new c.f.a.o();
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

  public static c.f.a.o copyObject(c.f.a.o object) {
    c.f.a.o copy = new c.f.a.o();
    for (Map.Entry<String, c.f.a.l> entry : object.n()) {
      copy.a(entry.getKey(), copyElement(entry.getValue()));
    }
    return copy;
  }

  /**
   * Decoding is UTF-8. Any read error, including a top level of another kind failing the cast, is
   * logged and the empty result returned.
   */
  public static c.f.a.o readJson(InputStream stream) {
    c.f.a.o result = new c.f.a.o();
    InputStreamReader streamReader = null;
    c.f.a.b0.a_2 jsonReader = null;

    try {
      streamReader = new InputStreamReader(stream, "utf-8");
      jsonReader = new c.f.a.b0.a_2(streamReader);
      result = (c.f.a.o) (new q()).a(jsonReader);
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

  public static c.f.a.o loadFromFile(String filepath) {
    c.f.a.o res = new c.f.a.o();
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
   * Returns "" when the key is absent, when k() is true, or when i() throws. Logging that error
   * needs AppContextHolder set first.
   */
  public static String getString(c.f.a.o object, String key) {
    String ret = "";
    c.f.a.l el = object.a(key);
    try {
      if (el != null && !el.k()) {
        ret = el.i();
      }
    } catch (ClassCastException |IllegalStateException e) {
      DebugLog.log(AppContextHolder.getContext(), e.toString());
    }
    return ret;
  }

  public static String toJson(Map<String, ?> map) {
    return (new c.f.a.f_2()).a(map);
  }

  /**
   * A null object gives the literal "null".
   */
  public static String jsonToLogString(JSONObject object) {
    return object == null ? "null" : prettyPrint(object.toString());
  }

  // Adds the value only if it is not empty or a placeholder such as "unknown"
  public static void putIfValid(c.f.a.o object, String key, String value) {
    String sanitized = sanitize(value);
    if (!TextUtils.isEmpty(sanitized)) {
      object.a(key, sanitized);
    }

  }

  public static c.f.a.o buildRequestJson(Context context) {
    c.f.a.o request = new c.f.a.o();
    request.a("autopilot_code", RemoteConfig.getInstance().getAutopilotId());
    request.a("sdk_version", AppInfo.getSdkVersion(context));
    c.f.a.o audience = buildAudience(context);
    Boolean sampleUser = AutoPilotPrefs.getSampleUser(context);
    if (sampleUser != null) {
      audience.a("is_sample_user", sampleUser);
    }

    c.f.a.o customAudience = AutoPilotPrefs.getAudienceProperty(context);
    // custom_audience is sent only when it has entries.
    if (customAudience.size() > 0) {
      request.a("custom_audience", customAudience);
      AutoPilotLogger.log("Autopilot-CustomAudience", String.valueOf(customAudience));
    }

    request.a("local_timestamp", System.currentTimeMillis());
    request.a("local_ServerTime_Offset", AutoPilotPrefs.getServerTimeOffset(context));
    Boolean isAuthorized = AutoPilotPrefs.getGdprConsent(context);
    // isAuthorized is sent only when consent is known. Identifiers and publisher fields below are
    // added only when it is true.
    if (isAuthorized != null) {
      request.a("isAuthorized", isAuthorized);
    }

    if (isAuthorized != null && isAuthorized) {
      request.a("device_id", AutoPilotPrefs.getOrCreateInstallationUuid(context));
      String uid = RemoteConfig.getInstance().getUserId();
      if (!TextUtils.isEmpty(uid)) {
        request.a("customer_user_id", uid);
      }

      String advertisingId = AdvertisingIdUtils.getAdvertisingId(context);
      if (!TextUtils.isEmpty(advertisingId)) {
        request.a("advertising_id", advertisingId);
      }

      UserProfile profile = AutoPilotPrefs.getPublisherInfo(context);
      if (!profile.isDefault()) {
        try {
          if (!TextUtils.isEmpty(profile.getPlatform()) && !profile.getPlatform().toLowerCase().equalsIgnoreCase("unknown")) {
            String uaAge = profile.getPlatform();
            DebugLog.log("uaAge:" + uaAge);
            // Age is given either as "min+" or as "min-max"
            if (uaAge.contains("+")) {
              // For example, "18+" gives min 18, and "25-34" gives min 25 and max 34.
              audience.a("ua_age_min", Integer.parseInt(uaAge.trim().replace("+", "")));
            } else if (uaAge.contains("-")) {
              // Parts are not trimmed; values that fail to parse are caught below and skip only
              // the age fields.
              String[] agestr = uaAge.split("-");
              audience.a("ua_age_min", Integer.parseInt(agestr[0]));
              audience.a("ua_age_max", Integer.parseInt(agestr[1]));
            }
          }
        } catch (Exception e) {
          DebugLog.log("uaAge parse err:" + e.getMessage());
        }
        putIfValid(audience, "download_channel", profile.getExtra());
        putIfValid(audience, "ua_gender", profile.getGender().name());
        putIfValid(audience, "af_status", profile.getAcquisitionType().name());
        putIfValid(audience, "media_source", profile.getSource());
        putIfValid(audience, "campaign", profile.getUserId());
        putIfValid(audience, "campaign_id", profile.getDeviceId());
        putIfValid(audience, "agency", profile.getEmail());
        putIfValid(audience, "ad_id", profile.getToken());
        putIfValid(audience, "adset", profile.getCountry());
        putIfValid(audience, "adset_id", profile.getRegion());
        putIfValid(audience, "adgroup", profile.getCountry());
        putIfValid(audience, "adgroup_id", profile.getRegion());
      }
    }
    request.a("audience", audience);
    return request;
  }

  public static String toLogString(c.f.a.o info) {
    return info == null ? "null" : prettyPrint(info.toString());
  }

  /**
   * Blanks null, empty, or a case-insensitive match within the comma list, e.g. "Unknown" gives
   * "".
   */
  public static String sanitize(String value) {
    return !TextUtils.isEmpty(value) && !"null,others,unknown,none,".contains(value.toLowerCase() + ",") ? value : "";
  }

  /**
   * Overwrites path with the platform default charset. Errors are only logged, which can leave a
   * partial file.
   */
  public static void saveToFile(c.f.a.o json, String path) {
    OutputStream os = null;
    c.f.a.b0.c_2 jos = null;
    try {
      os = new FileOutputStream(path);
      jos = new c.f.a.b0.c_2(new OutputStreamWriter(os));
      (new c.f.a.f_2()).a(json, jos);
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
  public static String prettyPrint(String json) {
    if (!DebugLog.debugEnabled) {
      return json;
    }
    try {
      c.f.a.g_2 builder = new c.f.a.g_2();
      builder.b();
      // If parsing fails, the input string is returned unchanged.
      json = builder.a().a((new q()).a(json));
    } catch (Exception e) {

    }
    return json;
  }
}
