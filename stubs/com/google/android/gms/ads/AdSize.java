package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad sizes (an ad service, not rebuilt here): the standard banner, 50 dp
 * high.
 */
public class AdSize {
    /**
     * The real BANNER is also 320 wide.
     */
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
