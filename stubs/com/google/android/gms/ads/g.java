package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad, under the names the app calls. No ad ever loads:
 * a() stays false, b() shows nothing and the listener is never called.
 */
public class g {

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Asks for an ad; none is ever served here. */
    public void a(c_2 request) {
    }

    /** Sets the listener that a loaded, failed or closed ad would report to. */
    public void a(a_2 listener) {
    }

    /** Whether an ad is ready to show: never. */
    public boolean a() {
        return false;
    }

    /** Shows the ad when one is loaded: never. */
    public void b() {
    }
}
