package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's initialization status (an ad service, not rebuilt here); the project only
 * passes it on.
 */
public interface InitializationStatus {
}
