/*
 * Implements the mediation interface on the AdMob SDK. The constructor runs initializeMediation,
 * which measures the status bar through the base class and registers for activity lifecycle
 * callbacks. It then starts SDK initialization on the UI thread and signals the event handler when
 * that completes. Interstitial and rewarded wrappers live in maps keyed by unit id, one per unit,
 * and each wrapper removes itself on close or load failure. A single banner is held in the base
 * field and is rebuilt when the previous one failed to create. Every request comes from
 * buildAdRequest, so registered test devices always apply.
 */
package com.midara.nativemediation.AdMobMediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.MediationEventHandler;
import com.midara.nativemediation.NativeMediation;

import java.util.HashMap;
import java.util.Map;

public class AdMobNativeMediation extends HNativeMediation implements NativeMediation, Application.ActivityLifecycleCallbacks
{
    /**
     * A present entry means a load is pending, or an ad is loaded or on screen and not yet closed.
     */
    private Map<String, AdMobNativeInterstitial> interstitialAds = new HashMap<String, AdMobNativeInterstitial>();
    private Map<String, AdMobNativeRewarded> rewardedAds = new HashMap<String, AdMobNativeRewarded>();
    /**
     * Shared SDK rewarded instance, used here only to forward activity pause, resume and destroy.
     */
    private RewardedVideoAd rewardedAd;

    protected AdMobNativeMediation(Context context, MediationEventHandler eventHandler)
    {
        super(context, eventHandler);
        // TAG belongs to this instance, but PROVIDER_ID is a static of the base class, so this
        // assignment changes it for every reader.
        TAG = "HUF_Ads_AdMob";
        PROVIDER_ID = "AdMob";
        // Runs after super, so context, activity and the event handler are already set.
        initializeMediation();
    }

    public static AdMobNativeMediation initialize(Context context, MediationEventHandler eventHandler)
    {
        return new AdMobNativeMediation(context, eventHandler);
    }

    @Override
    public int GetCurrentOrientation()
    {
        return lastOrientation;
    }

    @Override
    public MediationEventHandler GetMediationEventHandler()
    {
        return eventHandler;
    }

    @Override
    public int GetNotchSize()
    {
        return notchSize;
    }

    public AdRequest buildAdRequest()
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        // testDevices stays null until addTestDevice is first called; until then the request has
        // no test devices.
        if (testDevices != null)
        {
            for (String testDevice: testDevices)
            {
                builder.addTestDevice(testDevice);
            }
        }
        return builder.build();
    }

    @Override
    public void hideBanner()
    {
        if (banner != null)
        {
            banner.destroy();
            banner = null;
        }
    }

    @Override
    protected void initializeMediation()
    {
        super.initializeMediation();

        // Only an Application can register these callbacks. For any other context the cast throws,
        // the exception is printed, and setup goes on without the callbacks.
        try
        {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
        catch (final ClassCastException e)
        {
            e.printStackTrace();
        }

        // The SDK calls run on the UI thread, so rewardedAd stays null until this runnable has
        // run.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                MobileAds.initialize(context, new OnInitializationCompleteListener()
                {
                    @Override
                    public void onInitializationComplete(final InitializationStatus status)
                    {
                        // Fires whatever the per-adapter states in status are.
                        eventHandler.OnInitializationFinished();
                    }
                });
            }
        });
    }

    @Override
    public boolean isInterstitialReady(String adUnitId)
    {
        AdMobNativeInterstitial mediationAd = interstitialAds.get(adUnitId);
        return (mediationAd != null && mediationAd.isReady());
    }

    @Override
    public boolean isRewardedReady(String adUnitId)
    {
        AdMobNativeRewarded mediationAd = rewardedAds.get(adUnitId);
        // A missing unit starts a load as a side effect, but this call still returns false because
        // mediationAd was read before the load.
        if (null == mediationAd)
        {
            loadRewarded(adUnitId);
        }

        return (mediationAd != null && mediationAd.isReady());
    }

    @Override
    public void loadInterstitial(String adUnitId)
    {
        AdMobNativeInterstitial mediationAd = interstitialAds.get(adUnitId);
        // An existing entry, whether loading or loaded, is kept, so repeated calls do not reload.
        if (mediationAd != null)
        {
            return;
        }
        mediationAd = new AdMobNativeInterstitial(this, adUnitId);
        interstitialAds.put(adUnitId, mediationAd);
        mediationAd.load();
    }

    @Override
    public void loadRewarded(String adUnitId)
    {
        AdMobNativeRewarded mediationAd = rewardedAds.get(adUnitId);
        if (mediationAd != null)
        {
            return;
        }
        mediationAd = new AdMobNativeRewarded(this, adUnitId, context);
        rewardedAds.put(adUnitId, mediationAd);
        mediationAd.load();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    /**
     * Lifecycle events from any activity reach the shared rewarded instance; a destroyed activity
     * also clears the static activity and instance in the base class.
     */
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        rewardedAd.destroy(activity);
        destroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        rewardedAd.pause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        rewardedAd.resume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void removeInterstitial(String adUnitId)
    {
        interstitialAds.remove(adUnitId);
    }

    @Override
    public void removeRewarded(String adUnitId)
    {
        rewardedAds.remove(adUnitId);
    }

    @Override
    public boolean showBanner(String adUnitId, int alignment)
    {
        // A banner whose createBanner produced no view is torn down first, so a new one can be
        // built here.
        if (banner != null && !banner.isCreated())
        {
            hideBanner();
        }
        if (banner == null)
        {
            // The constructor posts creation and loading to the UI thread; true means that work
            // was started.
            banner = new AdMobNativeBanner(this, adUnitId, alignment);
            return true;
        }
        // A created banner blocks a new one, even for a different unit id.
        Log.w(TAG, "AdMob banner ad is already shown");
        return false;
    }

    @Override
    public boolean showInterstitial(String adUnitId)
    {
        AdMobNativeInterstitial mediationAd = interstitialAds.get(adUnitId);
        // Right after load, isReady stays false until onAdLoaded clears the loading flag and the
        // SDK reports the ad loaded.
        if ((mediationAd != null) && mediationAd.isReady())
        {
            return mediationAd.show();
        }
        Log.w(TAG, "Interstitial ad is not ready yet1");
        return false;
    }

    @Override
    public boolean showRewarded(String adUnitId)
    {
        AdMobNativeRewarded mediationAd = rewardedAds.get(adUnitId);
        // Only presence is checked here; the wrapper's show refuses only while the ad is loading.
        if (mediationAd != null)
        {
            return mediationAd.show();
        }
        Log.w(TAG, "Rewarded ad is not ready yet2");
        return false;
    }

    /**
     * Launches the mediation test suite, posted to the UI thread like the other SDK calls.
     */
    public void showTestSuiteCase()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MediationTestSuite.launch(context);
            }
        });
    }
}
