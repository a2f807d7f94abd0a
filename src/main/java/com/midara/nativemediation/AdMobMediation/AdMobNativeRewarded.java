/*
 * Drives one rewarded-video unit. The constructor fetches the SDK's rewarded instance on the UI
 * thread and registers itself as its listener, and load requests the ad for this unit id. Each SDK
 * callback is forwarded to the mediation's event handler with the provider id and unit id. The
 * loading flag is set by load and cleared by the loaded or failed callback. Close and load failure
 * remove this wrapper from the mediation's map, so a later loadRewarded creates a new one.
 */
package com.midara.nativemediation.AdMobMediation;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.NativeMediation;

public class AdMobNativeRewarded implements RewardedVideoAdListener
{
    private final NativeMediation mMediation;
    private boolean mIsLoading = false;
    /**
     * Assigned inside the constructor's posted runnable. load posts its own runnable later to the
     * same thread, so loadAd runs after this is set.
     */
    private RewardedVideoAd mRewarded;
    private String mAdUnitId;
    private final Context mContext;

    public AdMobNativeRewarded(NativeMediation mediation, final String adUnitId, Context adContext)
    {
        mMediation = mediation;
        mAdUnitId = adUnitId;
        mContext = adContext;
        // Holds this under the listener type, because inside the anonymous Runnable the word this
        // means the Runnable.
        final RewardedVideoAdListener adListener = this;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mRewarded = MobileAds.getRewardedVideoAdInstance(mContext);
                mRewarded.setRewardedVideoAdListener(adListener);
            }
        });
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
        return !mIsLoading && mRewarded.isLoaded();
    }

    public void load()
    {
        // While a request is in flight, further calls are ignored, so each wrapper has at most one
        // load pending.
        if (mIsLoading)
        {
            return;
        }
        mIsLoading = true;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The unit id is passed with each load here, whereas the interstitial sets it once
                // on the ad object.
                mRewarded.loadAd(mAdUnitId, ((AdMobNativeMediation) mMediation).buildAdRequest());
            }
        });
    }

    @Override
    public void onRewarded(RewardItem reward)
    {
        // Only the unit is reported; the reward's type and amount are not passed on.
        mMediation.GetMediationEventHandler().OnRewardedAdOnRewarded(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        mMediation.GetMediationEventHandler().OnRewardedAdClosed(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
        // A closed ad is never reused; the wrapper leaves the map, so the next load for this unit
        // starts fresh.
        remove();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        // Cleared before notifying, so isReady already reads false during the failure callback.
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnRewardedAdFailedToLoad(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
        remove();
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        mMediation.GetMediationEventHandler().OnRewardedAdLeftApplication(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onRewardedVideoAdLoaded()
    {
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnRewardedAdLoaded(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        mMediation.GetMediationEventHandler().OnRewardedAdOpened(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        mMediation.GetMediationEventHandler().OnRewardedAdCompleted(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    @Override
    public void onRewardedVideoStarted()
    {
        mMediation.GetMediationEventHandler().OnRewardedAdStarted(AdMobNativeMediation.PROVIDER_ID, mAdUnitId);
    }

    /**
     * Uses the global instance and expects it to be the AdMob mediation; the map key is this unit
     * id.
     */
    void remove()
    {
        ((AdMobNativeMediation) HNativeMediation.GetInstance()).removeRewarded(mAdUnitId);
    }

    /**
     * Returns false only while loading; true means the show call was posted to the UI thread, not
     * that an ad was displayed.
     */
    public boolean show()
    {
        if (mIsLoading)
        {
            return false;
        }
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mRewarded.show();
            }
        });
        return true;
    }
}
