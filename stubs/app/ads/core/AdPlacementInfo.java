package app.ads.core;

/**
 * Stand-in for the ad SDK's placement info: the placement's name, its vendor config and the ad
 * loaded for it.
 */
public class AdPlacementInfo {

    public String placementName;
    public VendorConfig vendorConfig = new VendorConfig();
    public Object ad;

    public String getPlacementName() {
        return placementName;
    }

    public VendorConfig getVendorConfig() {
        return vendorConfig;
    }

    public Object getAd() {
        return ad;
    }

    public static class VendorConfig {
        public String vendorType;

        public String getVendorType() {
            return vendorType;
        }
    }
}
