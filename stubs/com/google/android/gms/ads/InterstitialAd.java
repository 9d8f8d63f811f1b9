package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad. No ad ever loads: isLoaded() stays false, show()
 * shows nothing and the listener is never called.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Asks for an ad; none is ever served here. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener that a loaded, failed or closed ad would report to. */
    public void setAdListener(AdListener listener) {
    }

    /** Whether an ad is ready to show: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded: never. */
    public void show() {
    }
}
