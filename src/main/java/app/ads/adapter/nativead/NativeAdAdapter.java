package app.ads.adapter.nativead;

import app.ads.core.AppLog;
import app.ads.core.BaseAdAdapter;

/**
 * getAdObject is overridden with AppLog as its return type, so the base type must declare AppLog
 * or a supertype of it.
 */
public class NativeAdAdapter extends BaseAdAdapter {
    @Override
    public void loadAd() {
        throw null;
    }

    @Override
    public AppLog getAdObject() {
        throw null;
    }

}
