package com.mopub.common;

/**
 * Stand-in for MoPub's initialization callback (an ad service, not rebuilt here).
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
