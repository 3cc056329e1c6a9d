package app.ads.core;

/**
 * Stand-in for the ad SDK's adapter base (the ad SDK can't be had here): an adapter loads an ad
 * and hands out the ad object.
 */
public abstract class BaseAdAdapter {

    public abstract void loadAd();

    public abstract Object getAdObject();
}
