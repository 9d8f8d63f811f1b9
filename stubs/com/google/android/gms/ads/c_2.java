package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request, built by c_2.a_2. No ad is ever served for it.
 */
public class c_2 {

    /** Builder: b(id) names a test device, a() builds the request. */
    public static class a_2 {

        public a_2 b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
