/*
 * Tracks one MoPub rewarded video ad unit through the static MoPubRewardedVideos API and relays
 * its callbacks to the MediationEventHandler with the MoPub provider id. The constructor registers
 * this object as the rewarded-video listener through that static API rather than on a per-ad
 * object. mIsLoading guards load and show as in the interstitial wrapper, and close, load failure
 * and playback error all remove the wrapper from MoPubNativeMediation so a later loadRewarded
 * starts afresh.
 */
package com.midara.nativemediation.MoPubMediation;

import android.util.Log;

import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.NativeMediation;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubNativeRewarded implements MoPubRewardedVideoListener{
    private static final String TAG = "HUF_Ads_MoPubRewarded";
    private String mAdUnitId;
    private boolean mIsLoading = false;
    private final NativeMediation mMediation;

    public MoPubNativeRewarded(final NativeMediation mediation, final String adUnitId) {
        mMediation = mediation;
        mAdUnitId = adUnitId;
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Readiness is asked of the SDK by ad unit id, since this wrapper holds no ad object of its
     * own.
     */
    public boolean isReady() {
        return !mIsLoading && MoPubRewardedVideos.hasRewardedVideo(mAdUnitId);
    }

    public void load() {
        if (mIsLoading) {
            return;
        }

        // Set before posting so that repeated load calls before a callback are ignored; it is
        // cleared only in the success or failure callback.
        mIsLoading = true;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A ClassCastException here is reported as a failed load.
                try {
                    MoPubRewardedVideos.loadRewardedVideo(mAdUnitId);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    HNativeMediation.log(TAG,"load error");
                    // Calling the failure callback directly clears mIsLoading, notifies the
                    // handler and removes this wrapper, just as an SDK-reported failure would.
                    onRewardedVideoLoadFailure(mAdUnitId, MoPubErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        mMediation.GetMediationEventHandler().OnRewardedAdOpened(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoClicked");
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        mMediation.GetMediationEventHandler().OnRewardedAdClosed(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoClosed");
        remove();
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        mMediation.GetMediationEventHandler().OnRewardedAdCompleted(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnRewardedAdFailedToLoad(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        Log.e(TAG,"onRewardedVideoLoadFailure "+ errorCode);

        remove();
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        mIsLoading = false;
        mMediation.GetMediationEventHandler().OnRewardedAdLoaded(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoLoadSuccess");
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        mMediation.GetMediationEventHandler().OnRewardedAdFailedToLoad(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoPlaybackError"+ errorCode);

        remove();
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        mMediation.GetMediationEventHandler().OnRewardedAdStarted(MoPubNativeMediation.PROVIDER_ID, mAdUnitId);
        HNativeMediation.log(TAG,"onRewardedVideoStarted");
    }

    /**
     * Only the map entry is dropped; unlike the interstitial wrapper, there is no per-instance SDK
     * object to destroy here.
     */
    void remove() {
        MoPubNativeMediation mediation = (MoPubNativeMediation) HNativeMediation.GetInstance();
        mediation.removeRewarded(mAdUnitId);
    }

    /**
     * Returns true once the show is posted, even if no video is cached or the show throws.
     */
    public boolean show() {
        if (mIsLoading) {
            return false;
        }
        HNativeMediation.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MoPubRewardedVideos.showRewardedVideo(mAdUnitId);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    HNativeMediation.log(TAG,"show error");
                }
            }
        });
        return true;
    }
}
