/*
 * Enumerates five ad formats, each carrying two strings fixed at construction: adName, returned by
 * getAdName, and logType, which callers read directly as a public field.
 */
package ad.placement;

public  enum AdType {
    NATIVE("nativeAds", "nativead"),
    EXPRESS("expressAds", "expressad"),
    INTERSTITIAL("interstitialAds", "interstitialad"),
    REWARDED_VIDEO("rewardedAds", "rewardedvideoad"),
    SPLASH("splashAds", "splashad");

    public String adName;

    AdType(String name, String logType) {
        this.adName = name;
        this.logType = logType;
    }

    public String getAdName() {
        return adName;
    }

    public String logType;
}
