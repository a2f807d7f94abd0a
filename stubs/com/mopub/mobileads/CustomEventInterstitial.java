package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's interstitial custom event base (an ad service, not rebuilt here). MoPub
 * creates the subclass, loads it with the extras and shows it; here a test or the app does that.
 */
public abstract class CustomEventInterstitial {
    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
