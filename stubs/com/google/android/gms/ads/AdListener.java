package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: onAdClosed(), onAdLoaded(), onAdFailedToLoad(errorCode).
 * The ad stand-in never calls it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
