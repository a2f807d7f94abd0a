/*
 * Forwards AdMob banner callbacks for one HBanner and ad unit to the MediationEventHandler,
 * tagging each with the AdMob provider id and, for most events, the banner's current size. Load
 * and open events are de-duplicated through flags kept on the HBanner, so repeated loads of the
 * same banner report loaded and opened only once. A successful load also forces the banner visible
 * and then raises the opened event itself.
 */
package com.midara.nativemediation.AdMobMediation.Listeners;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.midara.nativemediation.AdMobMediation.AdMobNativeMediation;
import com.midara.nativemediation.HBanner;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.MediationEventHandler;

public class AdMobBannerAdListener extends AdListener {
    private final String TAG = "HUF_Ads_AdMobBannerAdL";

    private MediationEventHandler eventHandler;
    private HBanner hBanner;
    private final String adUnitId;

    public AdMobBannerAdListener(MediationEventHandler eventHandler, HBanner hBanner, String adUnitId) {
        this.eventHandler = eventHandler;
        this.hBanner = hBanner;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdClicked() {
        eventHandler.OnBannerClicked(AdMobNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        HNativeMediation.log(TAG,"onAdClicked");
    }

    @Override
    public void onAdClosed() {
        eventHandler.OnBannerClosed(AdMobNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        HNativeMediation.log(TAG,"onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        eventHandler.OnBannerFailedToLoad(AdMobNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        Log.e(TAG, "onAdFailedToLoad: " + errorCode);
        hBanner.onBannerError();
    }

    @Override
    public void onAdLeftApplication() {
        HNativeMediation.log(TAG,"onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        // The HBanner flag makes this a one-shot, so refreshes of an already loaded banner return
        // here without reporting or showing again.
        if (hBanner.didSendLoadEvent()) {
            return;
        }
        eventHandler.OnBannerLoaded(AdMobNativeMediation.PROVIDER_ID, adUnitId);
        hBanner.setSendLoadEvent();

        // Force show banner function
        hBanner.showBanner();
        HNativeMediation.log(TAG,"onAdLoaded");
        // Calling onAdOpened directly raises the opened event at load time, and its show-event
        // flag keeps a later SDK onAdOpened from sending it a second time.
        onAdOpened();
    }

    @Override
    public void onAdOpened() {
        HNativeMediation.log(TAG,"onAdOpened didSendShowEvent" + hBanner.getBannerSize());
        if (hBanner.didSendShowEvent()) {
            return;
        }

        eventHandler.OnBannerOpened(AdMobNativeMediation.PROVIDER_ID, adUnitId, hBanner.getBannerSize());
        hBanner.setSendShowEvent();
        HNativeMediation.log(TAG,"onAdOpened " + hBanner.getBannerSize());
    }
}
