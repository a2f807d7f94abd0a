/*
 * Relays MoPub banner callbacks to the MediationEventHandler, tagging each event with the MoPub
 * provider id and the ad unit id given at construction, and updates the shared HBanner's state. A
 * successful load reports a load event, marks it sent, shows the banner and then reports an open
 * event. A failure reports, logs and hands control to HBanner.onBannerError. Clicks and collapses
 * are reported, while expansion is only logged.
 */
package com.midara.nativemediation.MoPubMediation.Listeners;

import com.midara.nativemediation.HBanner;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.MediationEventHandler;
import com.midara.nativemediation.MoPubMediation.MoPubNativeMediation;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAdListener implements MoPubView.BannerAdListener {
    private final String TAG = "HUF_Ads_MoPubBannerAdL";
    private final MediationEventHandler eventHandler;
    private HBanner hBanner;
    private final String adUnitId;

    public MoPubBannerAdListener(MediationEventHandler eventHandler, HBanner hBanner, String adUnitId) {
        this.eventHandler = eventHandler;
        this.hBanner = hBanner;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        // Load and show events are reported only once per banner
        if (hBanner.didSendLoadEvent())
            return;
        eventHandler.OnBannerLoaded(MoPubNativeMediation.PROVIDER_ID, adUnitId);
        // Once this flag is set, any later onBannerLoaded call returns at the guard above.
        hBanner.setSendLoadEvent();
        hBanner.showBanner();
        // The open event carries the view's ad height, whereas the other events pass
        // hBanner.getBannerSize().
        eventHandler.OnBannerOpened(MoPubNativeMediation.PROVIDER_ID, adUnitId, moPubView.getAdHeight());
        hBanner.setSendShowEvent();
    }


    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        // The MoPub error code goes only into the log; the handler receives the banner size
        // instead.
        eventHandler.OnBannerFailedToLoad(MoPubNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        HNativeMediation.log(TAG, "onBannerFailed: " + moPubErrorCode + " ID " + MoPubNativeMediation.PROVIDER_ID);
        hBanner.onBannerError();
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        eventHandler.OnBannerClicked(MoPubNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        HNativeMediation.log(TAG, "OnBannerClicked");
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        HNativeMediation.log(TAG, "onBannerExpanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        // Collapsing is reported to the handler as a close.
        eventHandler.OnBannerClosed(MoPubNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        HNativeMediation.log(TAG, "onBannerCollapsed");
    }
}
