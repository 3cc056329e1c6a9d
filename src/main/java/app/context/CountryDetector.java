/*
 * Determines the device's country code as an upper-case string, held in one process-wide instance.
 * init must run first: it wires up the telephony service and a CountryCodeFetcher, then reads the
 * SIM or network country. Only when both are empty does it ask the fetcher, whose callback updates
 * the shared country field on a background thread. getCountry reads that field, retrying the SIM
 * read and finally falling back to the default locale.
 */
package app.context;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.autopilot.config.CountryCodeFetcher;

import java.util.Locale;

public class CountryDetector {
    public Context context;
    public TelephonyManager telephonyManager;
    /**
     * Volatile because the fetcher callback's thread writes it while callers read it.
     */
    private volatile String country;
    public CountryCodeFetcher lookup;

    /**
     * The holder class is loaded on the first getInstance call, so under JVM class-initialisation
     * rules the single instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        public static final CountryDetector INSTANCE = new CountryDetector();

        public static CountryDetector getInstance() {
            return INSTANCE;
        }
    }

    private CountryDetector() {

    }

    public static CountryDetector getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getCountry() {
        // Before init the telephony manager is null, so this read yields empty and the locale is
        // used; a SIM value of "us" comes back as "US".
        if (TextUtils.isEmpty(country)) {
            country = readSimCountry();
        }
        String countryCode = TextUtils.isEmpty(country) ? Locale.getDefault().getCountry().trim() : country;

        return countryCode.toUpperCase();
    }

    /**
     * read the country from the SIM or network, falling back to the country locator.
     *
     * @param context context used to obtain system services
     */
    public void init(Context context) {

        // Only the first call takes effect; contexts passed to later calls are ignored.
        if (null != this.context) {
            return;
        }

        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);

        this.lookup = new CountryCodeFetcher(this.context);

        country = readSimCountry();

        //when country is empty, ask the country locator.
        if (TextUtils.isEmpty(country)) {
            lookup.fetchCountryCode(listener, null);
        }

        if (!TextUtils.isEmpty(country)) {
            country = country.toUpperCase();
        }
    }

    private String readSimCountry() {
        if (null == telephonyManager) {
            return "";
        }
        String scn = "";
        if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
            scn = telephonyManager.getSimCountryIso();
        } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
            scn = telephonyManager.getNetworkCountryIso();
        } else {
            return scn;
        }
        return scn.trim();
    }

    public CountryCodeFetcher.Callback listener = new CountryCodeFetcher.Callback() {

        @Override
        public void onResult(boolean success, final CountryCodeFetcher lookup) {
            if (!success) {
                return;
            }

            new Thread() {

                @Override
                public void run() {
                    String newCountry = lookup.getCountryCode();
                    if (!TextUtils.isEmpty(newCountry)
                            && !TextUtils.equals(newCountry, country)) {

                        country = newCountry.toUpperCase();

                        // A non-empty SIM or network value read at this point still wins over the
                        // fetched code.
                        String newSimCnt = readSimCountry();
                        if (!TextUtils.isEmpty(newSimCnt)) {
                            country = newSimCnt;
                        }
                    }
                }
            }.start();
        }
    };

}
