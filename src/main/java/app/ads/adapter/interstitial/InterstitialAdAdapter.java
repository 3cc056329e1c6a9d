/*
 * Ad adapter for the interstitial format, overriding loadAd and narrowing getAdObject's return
 * type to InterstitialAd.
 */
package app.ads.adapter.interstitial;

import app.ads.core.BaseAdAdapter;
import app.ads.core.InterstitialAd;

public class InterstitialAdAdapter extends BaseAdAdapter {
    @Override
    public void loadAd() {
        throw null;
    }

    @Override
    public InterstitialAd getAdObject() {
        throw null;
    }

}
