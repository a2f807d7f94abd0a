/*
 * Adapts AppOnboard rewarded video to MoPub through the static MoPubRewardedVideoManager
 * callbacks, which use the zone ID as the network ID. checkAndInitializeSdk validates the server
 * extras and initializes the SDK once from a bracketed zone list. loadWithSdkInitialized then
 * polls the zone each second on the UI thread until it is ready or caching has stopped. showVideo
 * presents the zone and reports start, a fixed reward on success, and close. zoneId is shared
 * state written by both setup methods and read by everything else.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.apponboard.sdk.AppOnboard;
import com.apponboard.sdk.AppOnboardInitArgs;
import com.apponboard.sdk.AppOnboardPresentationListener;
import com.apponboard.sdk.AppOnboardPresentationResult;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

class AppOnboardRewardedVideoCustomEvent extends CustomEventRewardedVideo {
    String zoneId;
    String adUnitId;

    /**
     * This only logs. Each caller decides whether and how to report the failure.
     */
    boolean validate(boolean condition, String message)
    {
        if (condition)
        {
            return true;
        }

        Log.e("AppOnboardRewardedVideo", message);
        return false;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Reports no video before SDK initialization or before any zone has been recorded.
        if (!AppOnboard.isInitialized())
        {
            return false;
        }
        if (zoneId == null)
        {
            return false;
        }
        return AppOnboard.isZoneReady(zoneId);
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        Log.i("AppOnboardRewardedVideo", "checkAndInitializeSdk()");

        // adUnitId is taken from local extras and used here only for logging.
        Object adUnitIdExtra = localExtras.get("com_mopub_ad_unit_id");
        if( adUnitIdExtra != null )
            adUnitId = adUnitIdExtra.toString();

        Log.i("AppOnboardRewardedVideo","ad_unit_id:" + adUnitId);


        String appId = serverExtras.get("appId");
        if (!validate(appId != null && appId.length() > 0, "Invalid AppOnboard App ID"))
        {
            return false;
        }

        // zoneId is stored before validation, so an empty value stays in the field even when false
        // is returned.
        zoneId = serverExtras.get("requestedZoneId");
        if (!validate(zoneId != null && zoneId.length() > 0, "Invalid AppOnboard Zone ID requested"))
        {
            return false;
        }

        if (!AppOnboard.isInitialized())
        {
            // Same format as the interstitial. For example, ["z1", "z2"] yields zones z1 and z2
            // once brackets and quotes are stripped.
            String zonesString = serverExtras.get("zoneIds");
            if (!validate(zonesString != null, "Invalid AppOnboard Zone IDs"))
            {
                return false;
            }
            zonesString = zonesString.trim();
            zonesString = zonesString.substring(1, zonesString.length() - 1);
            String[] zones = zonesString.split(",");
            AppOnboardInitArgs initArgs = new AppOnboardInitArgs(activity, appId);
            for (int i = 0; i < zones.length; ++i )
            {
                String zoneId = zones[i].trim();
                // A length above 2 is required so that stripping the two surrounding characters
                // leaves a non-empty ID.
                if (!validate(zoneId != null && zoneId.length() > 2, "Invalid AppOnboard Zone ID included"))
                {
                    return false;
                }
                initArgs.addZoneId(zoneId.substring(1, zoneId.length() - 1));
            }
            AppOnboard.init(initArgs);
        }

        return true;
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // Don't need this for now.
        return null;
    }

    @Override
    protected String getAdNetworkId() {
        // This is null until a setup method has stored a zone.
        return zoneId;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        Log.i("AppOnboardRewardedVideo", "loadWithSdkInitialized()");
        // A non-empty zone from this call replaces the stored one. Otherwise the value from
        // checkAndInitializeSdk is kept.
        String zone = serverExtras.get("requestedZoneId");
        if (zone != null && zone.length() > 0)
        {
            zoneId = zone;
        }
        if (!validate(zoneId != null && zoneId.length() > 0, "Invalid AppOnboard Zone ID requested"))
        {
            // The failure is reported with the local zone, which may be null or empty here, rather
            // than with the field.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    AppOnboardRewardedVideoCustomEvent.class,
                    zone,
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The poll reads the zoneId field on every tick, so changing that field
                        // while polling changes which zone is checked and reported.
                        if (AppOnboard.isZoneReady(zoneId))
                        {
                            // zone is prepared and ready to go
                            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                                    AppOnboardRewardedVideoCustomEvent.class,
                                    zoneId);
                        }
                        else if (!AppOnboard.isCaching() && AppOnboard.isInitialized() )
                        {
                            // Failure is reported only once the SDK is initialized and not
                            // caching. Until then, the next branch keeps retrying every second
                            // with no limit.
                            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                                    AppOnboardRewardedVideoCustomEvent.class,
                                    zoneId,
                                    MoPubErrorCode.NO_FILL);
                        }
                        else
                        {
                            handler.postDelayed(this, 1000);
                        }
                    }

                }, 1000);
            }
        });
    }

    @Override
    protected void showVideo()
    {
        Log.i("AppOnboardRewardedVideo", "showVideo()");
        // When the SDK is not initialized or the zone is not ready, a playback error is reported,
        // with the codes of the interstitial.
        if (AppOnboard.isInitialized() && zoneId != null)
        {
            if (AppOnboard.isZoneReady(zoneId))
            {
                // Start is reported before the presentation begins.
                MoPubRewardedVideoManager.onRewardedVideoStarted(
                        AppOnboardRewardedVideoCustomEvent.class,
                        zoneId);

                AppOnboard.showPresentation(zoneId, new AppOnboardPresentationListener() {
                    @Override
                    public void onAppOnboardPresentationFinished(AppOnboardPresentationResult result) {
                        // A successful result grants a reward labeled "Undefined" with amount 1.
                        if ( result.success() )
                        {
                            MoPubRewardedVideoManager.onRewardedVideoCompleted(
                                    AppOnboardRewardedVideoCustomEvent.class,
                                    zoneId,
                                    MoPubReward.success("Undefined", 1));
                        }

                        // Closed is reported after every presentation, whether or not it
                        // succeeded.
                        MoPubRewardedVideoManager.onRewardedVideoClosed(
                                AppOnboardRewardedVideoCustomEvent.class,
                                zoneId);
                    }
                });
            }
            else
            {
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                        AppOnboardRewardedVideoCustomEvent.class,
                        zoneId,
                        MoPubErrorCode.NO_FILL);
            }
        }
        else
        {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                    AppOnboardRewardedVideoCustomEvent.class,
                    zoneId,
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.i("AppOnboardRewardedVideo", "onInvalidate()");
    }

}
