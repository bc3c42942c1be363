package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the ads SDK's PublisherInterstitialAd (no ad service here): a request loads
 * nothing, so isLoaded() stays false, show() has nothing to show and the listener is never called.
 */
public class PublisherInterstitialAd {

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(PublisherAdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
