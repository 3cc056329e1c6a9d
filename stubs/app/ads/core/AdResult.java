package app.ads.core;

/**
 * Stand-in for the ad SDK's type of the result of an ad load (the ad SDK can't be had here).
 */
public class AdResult {
}
