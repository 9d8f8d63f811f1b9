package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request, built by AdRequest.Builder. No ad is ever served for it.
 */
public class AdRequest {

    /** Builder: addTestDevice(id) names a test device, build() builds the request. */
    public static class Builder {

        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
