/*
 * Runnable started by CountryCodeFetcher on its own thread. It builds a JSON description of the
 * app and device, signs it, sends it with a GET request, and on a meta code of 200 saves the
 * returned country code. Whatever happens, it posts a ResultNotifier with the outcome to the
 * supplied handler or to the main looper, so the callback runs on that thread and not on the
 * worker thread.
 */
package app.autopilot.config;

import static app.autopilot.config.CountryCodeFetcher.getContext;
import static app.autopilot.config.CountryCodeFetcher.getTag;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.http.HttpConstants;
import app.autopilot.download.HttpDownloader;
import app.autopilot.targeting.AutoPilotLogger;

class FetchTask implements Runnable {
  final CountryCodeFetcher fetcher;
  private final Handler handler;
  final CountryCodeFetcher.Callback callback;

  FetchTask(CountryCodeFetcher fetcher, Handler handler, CountryCodeFetcher.Callback callback) {
    this.fetcher = fetcher;
    this.handler = handler;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Stays false unless the country code was parsed and saved, so every failure path reports
    // false.
    boolean result = false;
    try {
      String url = CountryCodeFetcher.getBaseUrl();
      HttpDownloader downloader = new HttpDownloader(url, HttpConstants.HttpMethod.GET);
      JSONObject json = new JSONObject();
      json.put("app", getContext(fetcher).getPackageName());
      json.put("version", getContext(fetcher).getPackageManager().getPackageInfo(getContext(fetcher).getPackageName(), 0).versionCode);
      json.put("platform", "android");
      json.put("os_version", Build.VERSION.SDK_INT);
      json.put("timestamp", System.currentTimeMillis());
      HashMap<String, String> postData = new HashMap<>();
      String content = json.toString();
      // Stays empty if HmacSHA256 is unavailable, and the request is then sent with an empty
      // signature.
      String signVeify = "";
      // Sign the request content with HMAC-SHA256, hex encoded
      try {
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] byteHMAC = null;
        String key = "HMAC_SECRET_KEY_PLACEHOLDER";
        try {
          SecretKeySpec spec =  new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
          mac.init(spec);
          byteHMAC = mac.doFinal(content.getBytes("UTF-8"));
        } catch (InvalidKeyException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // Hex-encodes each byte as two lowercase digits, so a 32-byte HMAC-SHA256 yields a
        // 64-character string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < byteHMAC.length; i++) {
          buffer.append(String.format("%02x", byteHMAC[i]));
        }
        signVeify = buffer.toString();

      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      // The JSON text and its signature both travel as request parameters, named content and
      // signature.
      postData.put("content", content);
      postData.put("signature", signVeify);
      downloader.setParams(postData);
      downloader.setConnectTimeout(30 * 1000);
      downloader.setReadTimeout(30 * 1000);

      downloader.execute();
      if (downloader.isSuccessful()) {
        String resultStr = downloader.getResponseText();
        json = new JSONObject(resultStr);
        // Success needs both HTTP success and meta.code 200; a missing meta, data or country_code
        // throws JSONException, which the outer catch turns into a false result.
        if (json.getJSONObject("meta").getInt("code") == 200) {
          JSONObject data = json.getJSONObject("data");
          String countryCode = data.getString("country_code");
          AutoPilotPrefs.saveIpLocale(getContext(fetcher), countryCode);
          result = true;
        } else {
          AutoPilotLogger.log(getTag(), "failed. code: " + json.getJSONObject("meta").getInt("code"));
        }
      } else {
        AutoPilotLogger.log(getTag(), downloader.getError().toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs in finally so the callback is posted after an exception as well as after a normal
      // return.
      Handler h = handler;
      if (h == null) {
        h = new Handler(Looper.getMainLooper());
      }
      h.post(new ResultNotifier(this, result));
    }
  }

}
