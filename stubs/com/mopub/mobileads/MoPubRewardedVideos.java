/*
 * All callers share one static set of loaded ids. A show removes its id, so each load allows a
 * single show, and a second show reports a playback error.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for MoPub's rewarded videos (an ad service, not rebuilt here). A load of a non-empty
 * ad unit id fills with a test ad; showing a loaded one plays it at once (started, completed,
 * closed), any other id reports a playback error. Reports go through MoPubRewardedVideoManager.
 */
public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.sListener = listener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(null, adUnitId, MoPubErrorCode.NO_FILL);
            return;
        }
        loaded.add(adUnitId);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(null, adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(null, adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        MoPubRewardedVideoManager.onRewardedVideoStarted(null, adUnitId);
        MoPubRewardedVideoManager.onRewardedVideoCompleted(null, adUnitId, MoPubReward.success("", 1));
        MoPubRewardedVideoManager.onRewardedVideoClosed(null, adUnitId);
    }
}
