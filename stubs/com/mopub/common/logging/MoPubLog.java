package com.mopub.common.logging;

/**
 * Stand-in for MoPub's logging (an ad service, not rebuilt here): the log levels only.
 */
public class MoPubLog {
    public enum LogLevel {
        DEBUG, INFO
    }
}
