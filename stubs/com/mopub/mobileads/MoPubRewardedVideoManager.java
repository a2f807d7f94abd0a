/*
 * Relays rewarded ad reports to the single static listener. Each method wraps its call in a Report
 * and posts it to the main looper. If no listener is set by the time it runs, the report is
 * dropped. Completion wraps the one id in a set.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;

/**
 * Stand-in for MoPub's rewarded video manager (an ad service, not rebuilt here). It holds the one
 * rewarded listener and posts each report of a rewarded ad (a custom event or the MoPub stand-in)
 * to it on the main looper, with the id the report names.
 */
public class MoPubRewardedVideoManager {
    static MoPubRewardedVideoListener sListener;

    private interface Report {
        void to(MoPubRewardedVideoListener listener);
    }

    private static void post(final Report report) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    report.to(sListener);
                }
            }
        });
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> source,
                                                  final String id) {
        post(listener -> listener.onRewardedVideoLoadSuccess(id));
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> source,
                                                  final String id, final MoPubErrorCode errorCode) {
        post(listener -> listener.onRewardedVideoLoadFailure(id, errorCode));
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> source,
                                              final String id) {
        post(listener -> listener.onRewardedVideoStarted(id));
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> source,
                                                final String id, final MoPubReward reward) {
        post(listener -> listener.onRewardedVideoCompleted(Collections.singleton(id), reward));
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> source,
                                             final String id) {
        post(listener -> listener.onRewardedVideoClosed(id));
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> source,
                                                    final String id, final MoPubErrorCode errorCode) {
        post(listener -> listener.onRewardedVideoPlaybackError(id, errorCode));
    }
}
