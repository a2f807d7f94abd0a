package com.mopub.common;

/**
 * Stand-in for MoPub's activity lifecycle listener of a custom event (an ad service, not rebuilt
 * here); the project only names the type.
 */
public interface LifecycleListener {
}
