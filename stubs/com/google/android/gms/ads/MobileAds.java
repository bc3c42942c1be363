package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's MobileAds (no ad service here): there is nothing to initialise.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
