/*
 * Supplies the MoPub-specific hooks that HBanner calls to build, load, measure and destroy a
 * MoPubView banner. createBanner wires a MoPubBannerAdListener and the ad unit id into the view
 * and stores it in the inherited banner field, which the other hooks cast back to MoPubView.
 */
package com.midara.nativemediation.MoPubMediation;

import com.midara.nativemediation.HBanner;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.MoPubMediation.Listeners.MoPubBannerAdListener;
import com.midara.nativemediation.NativeMediation;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner backed by a MoPubView, always requested at the HEIGHT_50 size.
 */
public class MoPubNativeBanner extends HBanner {
    static final String TAG = "HUF_Ads_MoPubBanner";

    public MoPubNativeBanner(NativeMediation mediation, String adUnitId, int alignment) {
        super(mediation, adUnitId, alignment);
    }

    @Override
    protected void createBanner() {
        MoPubView moPubView = new MoPubView(HNativeMediation.GetActivity());

        moPubView.setBannerAdListener(new MoPubBannerAdListener(mediation.GetMediationEventHandler(), this, adUnitId));
        moPubView.setAdUnitId(adUnitId);

        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        // Test mode follows the flag set in MoPubNativeMediation.initializeMediation, and the cast
        // means this class needs that mediation type.
        moPubView.setTesting(((MoPubNativeMediation) mediation).isDebug);
        banner = moPubView;
    }

    @Override
    protected void destroyBanner() {
        if (banner == null) {
            return;
        }
        ((MoPubView)banner).destroy();
    }

    @Override
    public int getBannerSize() {
        // Zero is returned until createBanner has stored a view.
        if (banner == null) {
            return 0;
        }
        return ((MoPubView)banner).getAdHeight();
    }

    @Override
    protected void nativeLoadBanner() {
        ((MoPubView)banner).loadAd();
    }
}
