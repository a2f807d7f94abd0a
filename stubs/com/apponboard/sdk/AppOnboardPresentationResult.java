package com.apponboard.sdk;

/**
 * Stand-in for AppOnboard's presentation result (an ad service, not rebuilt here): whether it
 * succeeded.
 */
public class AppOnboardPresentationResult {
    private final boolean success;

    AppOnboardPresentationResult(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
