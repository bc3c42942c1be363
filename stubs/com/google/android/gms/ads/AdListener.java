package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener (no ad service here): since no ad ever shows, no callback
 * is ever made.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
