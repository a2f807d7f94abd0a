package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

/**
 * Stand-in for MoPub's SDK configuration (an ad service, not rebuilt here); the stand-in SDK
 * needs none of its settings.
 */
public class SdkConfiguration {
    /**
     * The real builder keeps these settings; this one discards them.
     */
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
