/*
 * Turns an ad type string, made of a vendor prefix and a placement-type suffix, into a fully
 * qualified adapter class name, and loads that class by reflection. splitPlacementType separates
 * the prefix from the known suffix. vendorClassName builds the class name from the prefix and the
 * suffix table, and caches each built name in adapterClassNames. classForVendorType resolves that
 * name with Class.forName and returns null when resolution fails. Both maps are static HashMaps
 * shared by every caller.
 */
package app.ads.core;

import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.core.CrashlyticsCore;

import app.util.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AdapterRegistry {

    /**
     * Keys are exactly the suffixes that splitPlacementType can return, so the lookup in
     * vendorClassName always finds a value for a matched type.
     */
    public static final Map<String, String> adapterSuffixes;
    static {
        adapterSuffixes = new HashMap<>();
        adapterSuffixes.put("NATIVE", "NativeAdapter");
        adapterSuffixes.put("BIDNATIVE", "bidNativeAdapter");
        adapterSuffixes.put("INTERSTITIAL", "InterstitialAdapter");
        adapterSuffixes.put("BIDINTERSTITIAL", "bidInterstitialAdapter");
        adapterSuffixes.put("EXPRESS", "ExpressAdapter");
        adapterSuffixes.put("NATIVEBANNER", "nativeBannerAdapter");
        adapterSuffixes.put("BANNER", "BannerAdapter");
        adapterSuffixes.put("BIDBANNER", "bidBannerAdapter");
        adapterSuffixes.put("REWARDEDVIDEO", "RewardedVideoAdapter");
        adapterSuffixes.put("BIDREWARDEDVIDEO", "bidRewardedVideoAdapter");
        adapterSuffixes.put("BIDNATIVEBANNER", "bidNativeBannerAdapter");
        adapterSuffixes.put("SPLASH", "SplashAd");
    }

    /**
     * Cache from trimmed vendor type to built class name, filled only by vendorClassName.
     */
    public static final Map<String, String> adapterClassNames = new HashMap<>();

    /**
     * The order of the checks matters because several suffixes end with shorter ones. For example,
     * "XBIDNATIVEBANNER" must match BIDNATIVEBANNER before NATIVEBANNER or BANNER; if BANNER came
     * first it would split into ("XBIDNATIVE", "BANNER"). Each substring cuts off exactly the
     * length of the matched suffix.
     */
    public static Pair<String, String> splitPlacementType(String pType) {
        if (pType.endsWith("SPLASH")) {
            return new Pair<>(pType.substring(0, pType.length() - 6), "SPLASH");
        }
        else if (pType.endsWith("BIDNATIVEBANNER")) {
            return new Pair<>(pType.substring(0, pType.length() - 15), "BIDNATIVEBANNER");
        } else if (pType.endsWith("NATIVEBANNER")) {
            return new Pair<>(pType.substring(0, pType.length() - 12), "NATIVEBANNER");
        } else if (pType.endsWith("BIDNATIVE")) {
            return new Pair<>(pType.substring(0, pType.length() - 9), "BIDNATIVE");
        } else if (pType.endsWith("BIDINTERSTITIAL")) {
            return new Pair<>(pType.substring(0, pType.length() - 15), "BIDINTERSTITIAL");
        } else if (pType.endsWith("BIDREWARDEDVIDEO")) {
            return new Pair<>(pType.substring(0, pType.length() - 16), "BIDREWARDEDVIDEO");
        } else if (pType.endsWith("BIDBANNER")) {
            return new Pair<>(pType.substring(0, pType.length() - 9), "BIDBANNER");
        } else if (pType.endsWith("NATIVE")) {
            return new Pair<>(pType.substring(0, pType.length() - 6), "NATIVE");
        } else if (pType.endsWith("BANNER")) {
            return new Pair<>(pType.substring(0, pType.length() - 6), "BANNER");
        } else if (pType.endsWith("INTERSTITIAL")) {
            return new Pair<>(pType.substring(0, pType.length() - 12), "INTERSTITIAL");
        } else if (pType.endsWith("REWARDEDVIDEO")) {
            return new Pair<>(pType.substring(0, pType.length() - 13), "REWARDEDVIDEO");
        } else if (pType.endsWith("EXPRESS")) {
            return new Pair<>(pType.substring(0, pType.length() - 7), "EXPRESS");
        }
        // No known suffix matched. A type that is only a suffix, such as "NATIVE", also ends up
        // with an empty first part, which callers treat as unmatched.
        return new Pair<>("", "");
    }

    public static Class<?> classForVendorType(String vendorType) {

        if (Logger.isDebuggable())
        {
            Logger.debug("AcbClassLoader classForVendorType begin  " + vendorType);
        }

        // Null or empty input returns null before any name building, so vendorClassName never sees
        // null from here.
        if (TextUtils.isEmpty(vendorType)) {
            return null;
        }

        try
        {
            String className = vendorClassName(vendorType);

            if (TextUtils.isEmpty(className)) {
                return null;
            }

            // Loads and initialises the adapter class through the default class loader.
            return Class.forName(className);
        }
        catch (Throwable t)
        {
            // Any failure, including an unknown class, is reported to Crashlytics and then
            // swallowed. A failure while reporting is ignored too, and the method falls through to
            // return null.
            try
            {
                CrashlyticsCore.getInstance().logException(t);
            }
            catch (Throwable e)
            {

            }
        }

        return null;
    }


    /**
     * Example: "ABCNATIVE" keeps the first letter and lowercases the rest, giving
     * "AbcNativeAdapter" and "net.vallara.ads.adadapter.AbcNativeAdapter.AbcNativeAdapter".
     * Results are cached by trimmed type. Unmatched types are not cached. A null type throws at
     * trim.
     */
    public static String vendorClassName(String vendorType) {
        vendorType = vendorType.trim();
        String className = adapterClassNames.get(vendorType);
        if (!TextUtils.isEmpty(className)) {
            return className;
        }

        Pair<String, String> info = splitPlacementType(vendorType);
        if (TextUtils.isEmpty(info.first) || TextUtils.isEmpty(info.second)) {
            return "";
        }

        // Only the rest of the prefix is lowercased; the first character is kept as written, so
        // "aBC" becomes "abc" plus the suffix.
        String simpleClassName = info.first.substring(0, 1) + info.first.substring(1).toLowerCase(Locale.ENGLISH) + adapterSuffixes.get(info.second);
        if (TextUtils.isEmpty(simpleClassName)) {
            return "";
        }

        // The simple name is used twice, as the last package segment and as the class name.
        className = "net.vallara.ads.adadapter." + simpleClassName + "." + simpleClassName;
        adapterClassNames.put(vendorType, className);
        return className;
    }

}
