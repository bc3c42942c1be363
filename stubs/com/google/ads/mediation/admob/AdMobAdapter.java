package com.google.ads.mediation.admob;

/**
 * Stand-in for the ads SDK's AdMob mediation adapter (no ad service here): named only as the key
 * of a request's network extras.
 */
public class AdMobAdapter {
}
