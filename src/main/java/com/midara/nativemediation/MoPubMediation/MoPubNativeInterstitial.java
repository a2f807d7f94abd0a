/*
 * Wraps one MoPubInterstitial for a single ad unit and acts as its listener, turning SDK callbacks
 * into MediationEventHandler events under the MoPub provider id. mIsLoading is raised by load and
 * lowered by the loaded or failed callback, and it gates both load and show. After a dismissal or
 * load failure the wrapper destroys its interstitial and drops itself from MoPubNativeMediation's
 * map, so the next loadInterstitial for that id builds a new wrapper.
 */
package com.midara.nativemediation.MoPubMediation;

import android.util.Log;

import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.NativeMediation;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubNativeInterstitial implements MoPubInterstitial.InterstitialAdListener {
    private String mAdUnitId;
    private boolean mIsLoading = false;
    private final NativeMediation mMediation;
    private MoPubInterstitial mInterstitial;

    public MoPubNativeInterstitial(final NativeMediation mediation, final String adUnitId) {
        mMediation = mediation;
        mAdUnitId = adUnitId;
        mInterstitial = new MoPubInterstitial(HNativeMediation.GetActivity(), mAdUnitId);
        mInterstitial.setInterstitialAdListener(this);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isReady() {
        return !mIsLoading && mInterstitial.isReady();
    }

    public void load() {
        if (mIsLoading) {
            return;
        }

        // The flag is set before the SDK load is posted to the UI thread, so a second load call
        // that arrives before the post runs is ignored.
        mIsLoading = true;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.load();
            }
        });
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        mMediation.GetMediationEventHandler().OnInterstitialAdClicked(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        mMediation.GetMediationEventHandler().OnInterstitialAdClosed(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        remove();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.e("HUF_Ads_Mopub_Inter","error "+ errorCode);
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnInterstitialAdFailedToLoad(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        remove();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnInterstitialAdLoaded(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        mMediation.GetMediationEventHandler().OnInterstitialAdOpened(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    /**
     * Once this runs, the destroyed interstitial is not loaded again; the mediation creates a
     * fresh wrapper on the next load for this id.
     */
    void remove() {
        mInterstitial.destroy();
        MoPubNativeMediation mediation = (MoPubNativeMediation) HNativeMediation.GetInstance();
        mediation.removeInterstitial(mAdUnitId);
    }

    public boolean show() {
        if (mIsLoading) {
            return false;
        }
        HNativeMediation.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.show();
            }
        });
        // True means only that the show was posted to the UI thread, not that an ad was ready or
        // displayed.
        return true;
    }
}
