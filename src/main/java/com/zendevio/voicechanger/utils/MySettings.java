/*
 * Reads and writes two values in the private preferences file MY_SETTINGS, which is looked up
 * again on every call.
 */
package com.zendevio.voicechanger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the star rating given (0 before any) and the remove-ads flag.
 */
public class MySettings {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("MY_SETTINGS", Context.MODE_PRIVATE);
    }

    public static int getRateApp(Context context) {
        return preferences(context).getInt("RATE_APP", 0);
    }

    public static void putRateApp(Context context, int stars) {
        // apply() writes asynchronously, so getRateApp sees the value at once even though it may
        // reach disk later.
        preferences(context).edit().putInt("RATE_APP", stars).apply();
    }

    public static boolean isRemoveAds(Context context) {
        return preferences(context).getBoolean("REMOVE_ADS", false);
    }
}
