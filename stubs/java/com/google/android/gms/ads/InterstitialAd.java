// Stand-in for the ad service's interstitial ad (ads are not rebuilt here): it never loads an ad,
// so isLoaded() is false and every flow goes straight on to its next screen.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Drops the listener; the real class keeps it for ad events.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
