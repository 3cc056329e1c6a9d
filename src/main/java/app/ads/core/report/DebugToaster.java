/*
 * Debug-only reporting helpers. showToast shows a short toast and writes the text to the ad-chance
 * log. logDebug does that and also sends the text as a SlackUtils warning, but only when Logger
 * reports a debuggable build. buildPlacementInfo flattens a placement into a map of its name and
 * vendor type.
 */
package app.ads.core.report;

import android.widget.Toast;

import app.ads.core.AdPlacementInfo;
import app.util.AppContext;
import app.util.Logger;
import app.util.SlackUtils;

import java.util.HashMap;
import java.util.Map;

public class DebugToaster {

    private static final Map<String, String> ADS_SHOW_CHANCE = new HashMap<>();

    public static Map<String, String> buildPlacementInfo(AdPlacementInfo info) {
        Map<String, String> placementMap = new HashMap<>();
        placementMap.put("placement_name", info.getPlacementName());
        placementMap.put("vendor", info.getVendorConfig().getVendorType());
        info.getAd();
        return placementMap;
    }


    /**
     * Called by TridentLogManager when a shown or clicked ad has no matching logged chance.
     */
    public static void logDebug(String info) {
        if (Logger.isDebuggable()) {
            showToast(info);
            SlackUtils.sendWarning(info);
        }
    }


    /**
     * Unlike logDebug, this shows the toast whatever the debug state.
     */
    public static void showToast(String info) {
        Toast.makeText(AppContext.getContext(), info, Toast.LENGTH_SHORT).show();
        Logger.logAdChance(info);
    }
}
