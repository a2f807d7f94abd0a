/*
 * Operations an app uses to drive one ad provider by unit id: load, check, show and drop
 * interstitial and rewarded ads, show or hide one banner, and read orientation, notch size and the
 * event handler.
 */
package com.midara.nativemediation;

public interface NativeMediation
{

    int GetCurrentOrientation();

    MediationEventHandler GetMediationEventHandler();

    int GetNotchSize();

    void hideBanner();

    boolean isInterstitialReady(String adUnitId);

    boolean isRewardedReady(String adUnitId);

    void loadInterstitial(String adUnitId);

    void loadRewarded(String adUnitId);

    void removeInterstitial(String adUnitId);

    void removeRewarded(String adUnitId);

    boolean showBanner(String adUnitId, int alignment);

    boolean showInterstitial(String adUnitId);

    boolean showRewarded(String adUnitId);
}
