/*
 * Wraps a standard-size AdMob AdView in the generic banner lifecycle. The base constructor calls
 * createBanner on the UI thread, places the view and then calls nativeLoadBanner, which loads with
 * the mediation's shared request, test devices included.
 */
package com.midara.nativemediation.AdMobMediation;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.midara.nativemediation.AdMobMediation.Listeners.AdMobBannerAdListener;
import com.midara.nativemediation.HBanner;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.NativeMediation;

public class AdMobNativeBanner extends HBanner
{
    static final String TAG = "HUF_Ads_AdMobBanner";

    public AdMobNativeBanner(NativeMediation mediation, String adUnitId, int alignment)
    {
        super(mediation, adUnitId, alignment);
    }

    @Override
    protected void createBanner()
    {
        AdView adMobBanner = new AdView(HNativeMediation.GetActivity());
        adMobBanner.setAdSize(AdSize.BANNER);
        adMobBanner.setAdUnitId(adUnitId);
        // The listener is set here, before nativeLoadBanner runs, so it is in place for the first
        // load.
        adMobBanner.setAdListener(new AdMobBannerAdListener(mediation.GetMediationEventHandler(), this, mAdUnitId));
        banner = adMobBanner;
    }

    @Override
    protected void destroyBanner()
    {
        if (banner == null)
        {
            return;
        }
        ((AdView) banner).destroy();
    }

    @Override
    public int getBannerSize()
    {
        if (banner == null)
        {
            return 0;
        }
        // The height comes from the ad size in dp, so AdSize.BANNER gives 50, the same as the base
        // default; it is 0 before createBanner has run.
        return ((AdView) banner).getAdSize().getHeight();
    }

    /**
     * The owning mediation must be an AdMobNativeMediation; the base constructor runs createBanner
     * before this, so banner is already set.
     */
    @Override
    protected void nativeLoadBanner()
    {
        ((AdView) banner).loadAd(((AdMobNativeMediation) mediation).buildAdRequest());
    }
}
