package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): initialization has nothing to
 * do.
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
