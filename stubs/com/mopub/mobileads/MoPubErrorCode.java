package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes (an ad service, not rebuilt here): those the project reports.
 */
public enum MoPubErrorCode {
    /**
     * The real enum has many more.
     */
    ADAPTER_CONFIGURATION_ERROR, INTERNAL_ERROR, NO_FILL, VIDEO_NOT_AVAILABLE, VIDEO_PLAYBACK_ERROR
}
