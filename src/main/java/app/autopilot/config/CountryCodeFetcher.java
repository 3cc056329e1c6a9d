/*
 * Looks up the device's country code from the server on a new thread and caches it in
 * AutoPilotPrefs, while getCountryCode reads only that cached value. FetchTask does the request
 * and reports back through Callback via ResultNotifier.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;

import app.autopilot.targeting.ServerUrls;

public class CountryCodeFetcher {
  private static final String BASE_URL = ServerUrls.getBaseUrl() + "/prod/country/";
  private static final String TAG = "g";
  private Context context;

  public CountryCodeFetcher(Context ctx) {
    this.context = ctx;
  }

  /**
   * Package-level static accessors let FetchTask reach this class's private fields and constants.
   */
  static Context getContext(CountryCodeFetcher fetcher) {
    return fetcher.context;
  }

  static String getBaseUrl() {
    return BASE_URL;
  }

  static String getTag() {
    return TAG;
  }

  public String getCountryCode() {
    return AutoPilotPrefs.getIpLocale(context);
  }

  public void fetchCountryCode(final Callback listener, Handler mainHandler) {
    new Thread(new FetchTask(this, mainHandler, listener)).start();
  }

  public interface Callback {
    void onResult(boolean success, CountryCodeFetcher fetcher);
  }
}
