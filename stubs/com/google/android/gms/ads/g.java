package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad, under the names the app calls. It keeps the ad unit,
 * the last request and the listener, but no ad ever loads: a() stays false, b() shows nothing and
 * the listener is never called.
 */
public class g {

    private final Context context;
    private String adUnitId;
    private c_2 lastRequest;
    private a_2 listener;

    public g(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Asks for an ad; none is ever served here. */
    public void a(c_2 request) {
        lastRequest = request;
    }

    /** Sets the listener that a loaded, failed or closed ad would report to. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad is ready to show: never. */
    public boolean a() {
        return false;
    }

    /** Shows the ad when one is loaded: never. */
    public void b() {
    }
}
