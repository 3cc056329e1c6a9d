package app.ads.core;

/**
 * Stand-in for the ad SDK's placement info (not to be had here): a placement's name, its vendor
 * config and the ad it holds.
 */
public class AdPlacementInfo {

    public static class VendorConfig {
        private final String vendorType;

        public VendorConfig(String vendorType) {
            this.vendorType = vendorType;
        }

        public String getVendorType() {
            return vendorType;
        }
    }

    private final String placementName;
    private final VendorConfig vendorConfig;
    private final Object ad;

    public AdPlacementInfo(String placementName, VendorConfig vendorConfig, Object ad) {
        this.placementName = placementName;
        this.vendorConfig = vendorConfig;
        this.ad = ad;
    }

    public String getPlacementName() {
        return placementName;
    }

    public VendorConfig getVendorConfig() {
        return vendorConfig;
    }

    public Object getAd() {
        return ad;
    }
}
