package app.ads.core;

/**
 * Stand-in for the ad SDK's type of a native ad (the ad SDK can't be had here).
 */
public class NativeAd {
}
