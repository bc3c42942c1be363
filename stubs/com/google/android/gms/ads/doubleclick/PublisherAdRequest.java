package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's PublisherAdRequest (no ad service here): a request that nothing
 * serves.
 */
public class PublisherAdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
