/*
 * Keeps one shared, upper-case country code. It is taken from the SIM country, then from the
 * network country, then from a CountryCodeFetcher lookup, and each non-empty result is saved to
 * prefs. init acts only once: it loads the saved code, then on a background thread retries
 * telephony detection and asks the fetcher if that finds nothing. Every session start asks the
 * fetcher again while the code is still empty. getCountry falls back to detection and finally to
 * the default locale.
 */
package app.autopilot.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryDetector {
    public static CountryDetector instance = new CountryDetector();

    public Context context;
    /**
     * Written by background threads and read by getCountry.
     */
    public volatile String country;
    public TelephonyManager telephonyManager;
    public CountryCodeFetcher locationProvider;

    /**
     * Runs on a new thread only after a successful lookup. A non-empty fetched code that differs
     * from the current one is stored, then replaced by any non-empty telephony result, and the
     * final value is saved.
     */
    public CountryCodeFetcher.Callback providerListener = new CountryCodeFetcher.Callback() {
        @Override
        public void onResult(boolean succeeded, final CountryCodeFetcher fetcher) {
            if (!succeeded) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    String tempCountry = fetcher.getCountryCode();
                    if (!TextUtils.isEmpty(tempCountry) && !TextUtils.equals(tempCountry, country)) {
                        country = tempCountry.toUpperCase();

                        String newCountry = detectCountry();
                        if (!TextUtils.isEmpty(newCountry)) {
                            country = newCountry;
                        }

                        saveCountry(country);
                    }
                }
            }.start();
        }
    };

    public static synchronized CountryDetector getInstance() {
        return instance;
    }

    /**
     * Before init the telephony manager is null, so detection gives "" and the locale decides.
     * Example: no SIM or network country with locale en_US returns "US"; an empty locale country
     * returns "".
     */
    public String getCountry() {
        if (TextUtils.isEmpty(this.country)) {
            this.country = this.detectCountry();
        }

        String country = this.country;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry().trim();
        }

        return country.toUpperCase();
    }

    /**
     * Only the first context is kept; later calls return at once.
     */
    public void init(Context context) {
        if (this.context != null) {
            return;
        }

        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.locationProvider = new CountryCodeFetcher(this.context);

        this.country = this.readSavedCountry();
        new Thread() {
            @Override
            public void run() {
                // The detection result replaces the saved value loaded above.
                country = detectCountry();
                if (TextUtils.isEmpty(country)) {
                    locationProvider.fetchCountryCode(providerListener, null);
                }
            }
        }.start();

        if (!TextUtils.isEmpty(this.country)) {
            this.country = this.country.toUpperCase();
        }

        SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
            @Override
            public void onSessionStart() {
                if (TextUtils.isEmpty(country)) {
                    locationProvider.fetchCountryCode(providerListener, null);
                }
            }
        });
    }

    public final void saveCountry(String country) {
        if (!TextUtils.isEmpty(country)) {
            AutoPilotPrefs.saveCountryCode(this.context, country);
        }
    }

    /**
     * SIM country wins over network country. The result is trimmed but not upper-cased, and it is
     * saved as a side effect when non-empty.
     */
    public final String detectCountry() {
        String countryName = "";
        if (this.telephonyManager != null) {
            if (!TextUtils.isEmpty(this.telephonyManager.getSimCountryIso())) {
                countryName = this.telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(this.telephonyManager.getNetworkCountryIso())) {
                countryName = this.telephonyManager.getNetworkCountryIso().trim();
            }
        }

        saveCountry(countryName);

        return countryName;
    }

    public final String readSavedCountry() {
        return AutoPilotPrefs.getCountryCode(this.context);
    }
}
