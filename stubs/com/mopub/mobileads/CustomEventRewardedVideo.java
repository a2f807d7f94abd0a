package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for MoPub's rewarded custom event base (an ad service, not rebuilt here). The subclass
 * reports through MoPubRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {
    protected abstract boolean hasVideoAvailable();

    protected abstract boolean checkAndInitializeSdk(Activity activity,
                                                     Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras);

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void loadWithSdkInitialized(Activity activity,
                                                   Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras);

    protected abstract void showVideo();

    protected abstract void onInvalidate();
}
