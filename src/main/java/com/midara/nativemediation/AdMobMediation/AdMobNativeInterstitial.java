/*
 * Drives one interstitial ad unit and acts as its own SDK listener. load posts the request to the
 * UI thread, and the callbacks clear the loading flag and forward each event to the mediation's
 * event handler, tagged with the provider id and unit id. After a close or a load failure the
 * object removes itself from the mediation's map, so the next loadInterstitial for that unit
 * builds a fresh instance. show posts the SDK call to the UI thread and reports only whether it
 * was attempted.
 */
package com.midara.nativemediation.AdMobMediation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.NativeMediation;

public class AdMobNativeInterstitial extends AdListener
{
    private final NativeMediation mMediation;
    /**
     * True from load until the SDK reports loaded or failed; it blocks overlapping requests and
     * makes show refuse.
     */
    private boolean mIsLoading = false;
    private InterstitialAd mInterstitial;
    private String mAdUnitId;

    public AdMobNativeInterstitial(NativeMediation mediation, final String adUnitId)
    {
        mMediation = mediation;
        mAdUnitId = adUnitId;
        mInterstitial = new InterstitialAd(HNativeMediation.GetActivity());
        mInterstitial.setAdUnitId(adUnitId);
        mInterstitial.setAdListener(this);
    }

    public boolean isLoading()
    {
        return mIsLoading;
    }

    /**
     * Ready once the SDK holds a loaded ad that was not shown yet.
     */
    public boolean isReady()
    {
        return !mIsLoading && mInterstitial.isLoaded();
    }

    public void load()
    {
        // A second call while a request is in flight is ignored, so each instance runs only one
        // loadAd at a time.
        if (mIsLoading)
        {
            return;
        }
        // Set on the calling thread before the post, so isReady and show see the request as
        // pending at once.
        mIsLoading = true;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mInterstitial.loadAd(((AdMobNativeMediation) mMediation).buildAdRequest());
            }
        });
    }

    @Override
    public void onAdClicked()
    {
        mMediation.GetMediationEventHandler().OnInterstitialAdClicked(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onAdClosed()
    {
        mMediation.GetMediationEventHandler().OnInterstitialAdClosed(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
        // The instance is dropped after close, so an ad that was shown is never reused.
        remove();
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // Cleared before the handler is told, so isReady already reflects the failure during the
        // callback.
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnInterstitialAdFailedToLoad(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
        remove();
    }

    @Override
    public void onAdLeftApplication()
    {
        mMediation.GetMediationEventHandler().OnInterstitialAdLeftApplication(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onAdLoaded()
    {
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnInterstitialAdLoaded(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onAdOpened()
    {
        mMediation.GetMediationEventHandler().OnInterstitialAdOpened(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    /**
     * Goes through the global instance rather than mMediation and expects it to be the AdMob
     * mediation; the map key is this unit id.
     */
    void remove()
    {
        ((AdMobNativeMediation) HNativeMediation.GetInstance()).removeInterstitial(mAdUnitId);
    }

    public boolean show()
    {
        // Returns false only while loading. Otherwise it returns true, which means the show call
        // was posted, not that an ad appeared.
        if (mIsLoading)
        {
            return false;
        }
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mInterstitial.show();
            }
        });
        return true;
    }
}
