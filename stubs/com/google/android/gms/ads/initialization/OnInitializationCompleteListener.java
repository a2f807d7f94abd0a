package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's initialization callback (an ad service, not rebuilt here).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
