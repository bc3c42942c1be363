package com.zendevio.voicechanger.utils;

import android.os.Bundle;

public class Ads {

    /**
     * The network extras of an ad request that asks for non-personalized ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
