package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's reward item (an ad service, not rebuilt here); the project only receives
 * it.
 */
public interface RewardItem {
}
