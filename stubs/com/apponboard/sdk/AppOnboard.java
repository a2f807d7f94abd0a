package com.apponboard.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AppOnboard SDK (an ad service, not rebuilt here). Once initialized, the zones
 * named in the init args are ready (nothing is cached or downloaded); a presentation of a zone
 * finishes at once, posted to the main looper, successfully when the zone is ready.
 */
public class AppOnboard {
    private static final Set<String> zones = new HashSet<>();
    private static boolean initialized;

    public static void init(AppOnboardInitArgs args) {
        zones.addAll(args.zoneIds);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isZoneReady(String zoneId) {
        return initialized && zones.contains(zoneId);
    }

    public static boolean isCaching() {
        return false;
    }

    public static void showPresentation(String zoneId, final AppOnboardPresentationListener listener) {
        final AppOnboardPresentationResult result = new AppOnboardPresentationResult(isZoneReady(zoneId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAppOnboardPresentationFinished(result);
            }
        });
    }
}
