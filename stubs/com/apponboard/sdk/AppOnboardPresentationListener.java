package com.apponboard.sdk;

/**
 * Stand-in for AppOnboard's presentation callback (an ad service, not rebuilt here).
 */
public interface AppOnboardPresentationListener {
    void onAppOnboardPresentationFinished(AppOnboardPresentationResult result);
}
