package com.mopub.common;

/**
 * Stand-in for MoPub's reward (an ad service, not rebuilt here): a label and an amount.
 */
public class MoPubReward {
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }
}
