/*
 * Adapts AppOnboard interstitials to MoPub. Loading validates the server extras, initializes the
 * SDK once from a bracketed zone list, and reports loaded as soon as the requested zone is ready.
 * Otherwise it polls each second on the UI thread until the zone is ready or caching has stopped.
 * Loading stores the listener, zoneId and loaded flag that showInterstitial later reads, so a load
 * must come first. Presentation finish is reported as a dismissal.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.apponboard.sdk.AppOnboard;
import com.apponboard.sdk.AppOnboardInitArgs;
import com.apponboard.sdk.AppOnboardPresentationListener;
import com.apponboard.sdk.AppOnboardPresentationResult;

import java.util.Map;

class AppOnboardInterstitialCustomEvent extends CustomEventInterstitial {

    CustomEventInterstitialListener listener;
    String zoneId;
    boolean loaded;

    /**
     * Each failed check is reported to the listener as ADAPTER_CONFIGURATION_ERROR, so the
     * listener must be assigned before the first call.
     */
    boolean validate(boolean condition, String message)
    {
        if (condition)
        {
            return true;
        }

        Log.e("AppOnboardInterstitial", message);
        listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        return false;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        Log.i("AppOnboardInterstitial", "loadInterstitial()");
        // Set before any validate call, because validate reports failures through this field.
        this.listener = listener;
        loaded = false;

        if (!validate(context instanceof Activity, "Context must be an instance of Activity"))
        {
            return;
        }
        final Activity activity = (Activity) context;

        String appId = serverExtras.get("appId");
        if (!validate(appId != null && appId.length() > 0, "Invalid AppOnboard App ID"))
        {
            return;
        }

        String zone = serverExtras.get("requestedZoneId");
        if (!validate(zone != null && zone.length() > 0, "Invalid AppOnboard Zone ID requested"))
        {
            return;
        }
        zoneId = zone;

        // zoneIds is expected as a bracketed list of quoted IDs. For example, ["z1", "z2"] loses
        // its outer brackets, splits into "z1" and "z2", and each piece is trimmed and unquoted to
        // z1 and z2.
        if (!AppOnboard.isInitialized())
        {
            String zonesString = serverExtras.get("zoneIds");
            if (!validate(zonesString != null, "Invalid AppOnboard Zone IDs"))
            {
                return;
            }
            zonesString = zonesString.trim();
            zonesString = zonesString.substring(1, zonesString.length() - 1);
            String[] zones = zonesString.split(",");
            AppOnboardInitArgs initArgs = new AppOnboardInitArgs(activity, appId);
            for (int i = 0; i < zones.length; ++i )
            {
                String zoneId = zones[i].trim();
                // A length above 2 requires at least one character inside the two surrounding
                // characters that are stripped next.
                if (!validate(zoneId != null && zoneId.length() > 2, "Invalid AppOnboard Zone ID included"))
                {
                    return;
                }
                initArgs.addZoneId(zoneId.substring(1, zoneId.length() - 1));
            }
            AppOnboard.init(initArgs);
        }

        // If the zone is already ready, success is reported without polling.
        if (AppOnboard.isZoneReady(zone))
        {
            loaded = true;
            listener.onInterstitialLoaded();
            return;
        }

        final String requestedZoneId = zone;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // every poll runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This fails only once the SDK is initialized and no longer caching. While
                        // it is still initializing or caching, the check repeats every second with
                        // no limit.
                        if (AppOnboard.isZoneReady(requestedZoneId))
                        {
                            loaded = true;
                            listener.onInterstitialLoaded();
                        }
                        else if (!AppOnboard.isCaching() && AppOnboard.isInitialized() )
                        {
                            listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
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
    protected void showInterstitial() {
        Log.i("AppOnboardInterstitial", "showInterstitial()");
        // zoneId is null until a load has passed validation, and that case is reported as a
        // configuration error.
        if (AppOnboard.isInitialized() && zoneId != null)
        {
            if (AppOnboard.isZoneReady(zoneId))
            {
                // This copy is captured by the presentation callback, so a later load that
                // replaces this.listener does not redirect the dismissal.
                final CustomEventInterstitialListener listener = this.listener;

                listener.onInterstitialShown();
                // If the load did not report success, for example after a NO_FILL followed by
                // later readiness, loaded is reported here once.
                if (!loaded)
                {
                    loaded = true;
                    listener.onInterstitialLoaded();
                }

                AppOnboard.showPresentation(zoneId, new AppOnboardPresentationListener() {
                    @Override
                    public void onAppOnboardPresentationFinished(AppOnboardPresentationResult result) {
                        listener.onInterstitialDismissed();
                    }
                });
            }
            else
            {
                listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            }
        }
        else
        {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.i("AppOnboardInterstitial", "onInvalidate()");
    }

}
