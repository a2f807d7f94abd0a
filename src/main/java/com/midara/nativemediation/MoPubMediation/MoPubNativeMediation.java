/*
 * Drives the MoPub SDK behind the NativeMediation interface: it starts MoPub and AppLovin, keeps
 * one banner plus per-ad-unit interstitial and rewarded wrappers, and forwards activity lifecycle
 * events to MoPub. initializeMediation must finish, with its callback setting isInitialized,
 * before any load or show does anything. Wrappers are created on first load, kept in maps keyed by
 * ad unit id, and removed by their own callbacks after close or failure, which lets a later load
 * start over.
 */
package com.midara.nativemediation.MoPubMediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.midara.nativemediation.HNativeMediation;
import com.midara.nativemediation.MediationEventHandler;
import com.midara.nativemediation.NativeMediation;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class MoPubNativeMediation extends HNativeMediation implements Application.ActivityLifecycleCallbacks, NativeMediation {

    /**
     * Holds one wrapper per ad unit id; while an entry exists, further loads for that id are
     * ignored.
     */
    private Map<String, MoPubNativeInterstitial> interstitialAds = new HashMap<>();
    private Map<String, MoPubNativeRewarded> rewardedAds = new HashMap<>();
    /**
     * Read by MoPubNativeBanner when it creates its view to decide test mode.
     */
    boolean isDebug = false;

    protected MoPubNativeMediation(Context context, MediationEventHandler eventHandler) {
        super(context, eventHandler);

        TAG = "HUF_Ads_MoPub_Med";
        PROVIDER_ID = "MoPub";
    }

    public static MoPubNativeMediation initialize(Context context, MediationEventHandler eventHandler) {
        return new MoPubNativeMediation(context, eventHandler);
    }

    @Override
    public int GetCurrentOrientation() {
        return lastOrientation;
    }

    @Override
    public MediationEventHandler GetMediationEventHandler() {
        return eventHandler;
    }

    @Override
    public int GetNotchSize() {
        return notchSize;
    }

    @Override
    public void hideBanner() {
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    public void initializeMediation(final String adUnitId, final boolean isDebug) {
        super.initializeMediation();
        this.isDebug = isDebug;

        // SDK setup runs on the activity's UI thread, so this method returns before it finishes
        // and isInitialized stays false until the MoPub callback below fires.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
                builder.withLogLevel(isDebug ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.INFO);

                AppLovinSdk.initializeSdk(context);

                MoPub.initializeSdk(context, builder.build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        HNativeMediation.log(TAG, "MoPub Initialization Finished");
                        // Until this flag is set, showBanner, showInterstitial and showRewarded
                        // return false, loadInterstitial reports a failure and loadRewarded
                        // silently returns.
                        isInitialized = true;
                        eventHandler.OnInitializationFinished();
                    }
                });
            }
        });
    }

    @Override
    public boolean isInterstitialReady(String adUnitId) {
        MoPubNativeInterstitial interstitial = interstitialAds.get(adUnitId);
        if (interstitial != null) {
            return interstitial.isReady();
        }

        return false;
    }

    @Override
    public boolean isRewardedReady(String adUnitId) {
        MoPubNativeRewarded rewarded = rewardedAds.get(adUnitId);

        // A missing rewarded wrapper starts a load as a side effect, but this call still returns
        // false because rewarded was read before that load; the first query for an id returns
        // false, and a later one can return true once loading succeeds.
        if (rewarded == null) {
            loadRewarded(adUnitId);
        }

        if (rewarded != null) {
            return rewarded.isReady();
        }

        return false;
    }

    @Override
    public void loadInterstitial(String adUnitId) {
        // Unlike loadRewarded, an uninitialized SDK is reported to the handler as a load failure.
        if (!isInitialized) {
            eventHandler.OnInterstitialAdFailedToLoad(PROVIDER_ID, adUnitId);
            return;
        }

        MoPubNativeInterstitial interstitial = interstitialAds.get(adUnitId);
        // An existing wrapper, whether loading or loaded, is left alone; the id is freed only
        // through removeInterstitial, which the wrapper calls on dismiss or failure.
        if (interstitial != null) {
            return;
        }

        HNativeMediation.log(TAG, "Create new Interstitial");

        interstitial = new MoPubNativeInterstitial(this, adUnitId);
        interstitialAds.put(adUnitId, interstitial);
        interstitial.load();
    }

    @Override
    public void loadRewarded(String adUnitId) {
        if (!isInitialized) {
            return;
        }

        MoPubNativeRewarded rewarded = rewardedAds.get(adUnitId);
        if (rewarded != null) {
            return;
        }

        HNativeMediation.log(TAG, "Create new Rewarded");

        rewarded = new MoPubNativeRewarded(this, adUnitId);
        rewardedAds.put(adUnitId, rewarded);
        rewarded.load();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        MoPub.onCreate(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MoPub.onDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MoPub.onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MoPub.onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //NOOP
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MoPub.onStart(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MoPub.onStop(activity);
        destroy(activity);
    }

    @Override
    public void removeInterstitial(String adUnitId) {
        interstitialAds.remove(adUnitId);
    }

    @Override
    public void removeRewarded(String adUnitId) {
        rewardedAds.remove(adUnitId);
    }

    @Override
    public boolean showBanner(String adUnitId, int alignment) {
        if (!isInitialized) {
            return false;
        }

        // A banner object that exists but reports it is not created is torn down so a new one can
        // replace it; a created banner blocks a second one and the call returns false.
        if (banner != null) {
            if (!banner.isCreated()) {
                hideBanner();
            }
        }
        if (banner == null) {
            // True reports that a new banner object was constructed, not that an ad has loaded.
            banner = new MoPubNativeBanner(this, adUnitId, alignment);
            return true;
        } else {
            Log.w(TAG, "MoPub banner ad is already shown");
            return false;
        }
    }

    @Override
    public boolean showInterstitial(String adUnitId) {
        if (!isInitialized) {
            return false;
        }

        MoPubNativeInterstitial interstitial = interstitialAds.get(adUnitId);
        if (interstitial != null) {
            // The result comes from the wrapper's show, which returns false while it is still
            // loading.
            return interstitial.show();
        }

        Log.w(TAG, "Interstitial ad is not ready yet");
        return false;
    }

    @Override
    public boolean showRewarded(String adUnitId) {
        if (!isInitialized) {
            return false;
        }

        MoPubNativeRewarded rewarded = rewardedAds.get(adUnitId);
        if (rewarded != null) {
            return rewarded.show();
        }

        Log.w(TAG, "rewarded ad is not ready yet");
        return false;
    }
}
