// Stand-in for the ad service's listener: the app overrides onAdClosed; no ad ever calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
