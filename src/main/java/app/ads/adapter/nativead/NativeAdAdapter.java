package app.ads.adapter.nativead;

import app.ads.core.NativeAd;
import app.ads.core.BaseAdAdapter;

/**
 * getAdObject is overridden with NativeAd as its return type, so the base type must declare NativeAd
 * or a supertype of it.
 */
public class NativeAdAdapter extends BaseAdAdapter {
    @Override
    public void loadAd() {
        throw null;
    }

    @Override
    public NativeAd getAdObject() {
        throw null;
    }

}
