package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest (no ad service here): a request that nothing serves.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
