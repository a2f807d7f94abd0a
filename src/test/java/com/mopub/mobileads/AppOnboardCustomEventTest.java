/*
 * Robolectric tests that act as MoPub toward AppOnboard's interstitial and rewarded custom events.
 * Each load gets server extras with an app id, a requested zone and a JSON list of zones, and the
 * tests then check the callbacks the event forwards. Interstitial callbacks go to the recorder
 * from MidaraAdsInterstitialTest. Rewarded ones reach a MoPubNativeRewarded for unit "unit" and
 * are recorded through the AdMob test's proxy. A requested zone that never becomes ready ends
 * after about a second of polling as NO_FILL or FailedToLoad.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.midara.nativemediation.AdMobNativeMediationTest;
import com.midara.nativemediation.MoPubMediation.MoPubNativeMediation;
import com.midara.nativemediation.MoPubMediation.MoPubNativeRewarded;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MoPub's part: it creates the custom events and calls them. Every load names the same zones, so
 * whichever test runs first initializes the SDK with z1 and z2.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOnboardCustomEventTest {
    /**
     * The list is padded with spaces, and loads still succeed with it.
     */
    static final String ZONES = " [\"z1\", \"z2\"] ";
    private final List<String> events = new ArrayList<>();
    /**
     * Records the interstitial callbacks as short names such as "loaded" or "failed NO_FILL" into
     * the shared events list.
     */
    private final CustomEventInterstitial.CustomEventInterstitialListener mopub = MidaraAdsInterstitialTest.recorder(events);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Map<String, String> extras(String appId, String zone, String zones) {
        Map<String, String> extras = new HashMap<>();
        extras.put("appId", appId);
        extras.put("requestedZoneId", zone);
        extras.put("zoneIds", zones);
        return extras;
    }

    static void idleFor(int seconds) {
        // idleFor(0) runs only tasks already due, while idleFor(1) also runs those posted up to
        // one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A rewarded wrapper of the MoPub provider, the listener that MoPub holds for rewarded ads. */
    private void registerRewardedListener() {
        // The object is discarded. Constructing it is enough for the rewarded events of unit
        // "unit" to be recorded.
        new MoPubNativeRewarded(MoPubNativeMediation.initialize(activity, AdMobNativeMediationTest.recorder(events)), "unit");
    }

    @Test
    public void interstitialOfAReadyZoneLoadsAtOnceShowsAndIsDismissed() {
        AppOnboardInterstitialCustomEvent event = new AppOnboardInterstitialCustomEvent();
        event.loadInterstitial(activity, mopub, new HashMap<>(), extras("app", "z1", ZONES));
        // A ready zone reports loaded during loadInterstitial itself, with no idling.
        assertEquals(List.of("loaded"), events);
        event.showInterstitial();
        assertEquals(List.of("loaded", "shown"), events);
        // dismissed is posted, so it appears only after the looper runs.
        idleFor(0);
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
    }

    @Test
    public void interstitialOfAZoneThatNeverGetsReadyIsNoFill() {
        // The first load initializes with z1 and z2. z3 in the next load is therefore never ready,
        // even though its own list names it.
        new AppOnboardInterstitialCustomEvent().loadInterstitial(activity, mopub, new HashMap<>(), extras("app", "z1", ZONES));
        AppOnboardInterstitialCustomEvent event = new AppOnboardInterstitialCustomEvent();
        event.loadInterstitial(activity, mopub, new HashMap<>(), extras("app", "z3", "[\"z3\"]"));
        assertEquals(List.of("loaded"), events);
        idleFor(1);
        // After one second of polling the load gives up with NO_FILL.
        assertEquals(List.of("loaded", "failed NO_FILL"), events);
        event.showInterstitial();
        // Showing an event that never loaded reports NO_FILL again.
        assertEquals(List.of("loaded", "failed NO_FILL", "failed NO_FILL"), events);
    }

    @Test
    public void rewardedPollsLoadsAndPlaysWithReward() {
        registerRewardedListener();
        AppOnboardRewardedVideoCustomEvent event = new AppOnboardRewardedVideoCustomEvent();
        Map<String, Object> local = new HashMap<>();
        // The local extras name the ad unit "unit", matching the registered rewarded listener.
        local.put("com_mopub_ad_unit_id", "unit");
        assertTrue(event.checkAndInitializeSdk(activity, local, extras("app", "z2", ZONES)));
        assertTrue(event.hasVideoAvailable());
        event.loadWithSdkInitialized(activity, local, new HashMap<>());
        idleFor(0);
        // Nothing is reported at once; Loaded appears only after a second of polling.
        assertTrue(events.isEmpty());
        idleFor(1);
        event.showVideo();
        idleFor(0);
        assertEquals(List.of("OnRewardedAdLoaded [MoPub, unit]", "OnRewardedAdStarted [MoPub, unit]",
                "OnRewardedAdCompleted [MoPub, unit]", "OnRewardedAdClosed [MoPub, unit]"), events);
    }

    @Test
    public void rewardedWithoutAReadyZoneFailsToLoadAndToPlay() {
        registerRewardedListener();
        AppOnboardRewardedVideoCustomEvent event = new AppOnboardRewardedVideoCustomEvent();
        assertFalse(event.hasVideoAvailable());
        event.loadWithSdkInitialized(activity, new HashMap<>(), new HashMap<>());
        idleFor(0);
        // Loading before checkAndInitializeSdk fails at once.
        assertEquals(List.of("OnRewardedAdFailedToLoad [MoPub, unit]"), events);

        assertTrue(event.checkAndInitializeSdk(activity, new HashMap<>(), extras("app", "z1", ZONES)));
        event.loadWithSdkInitialized(activity, new HashMap<>(), extras("app", "z3", ZONES));
        assertFalse(event.hasVideoAvailable());
        idleFor(1);
        event.showVideo();
        idleFor(0);
        // Three failures: the load before initialization, the load of z3, and showing with no
        // video available.
        assertEquals(Collections.nCopies(3, "OnRewardedAdFailedToLoad [MoPub, unit]"), events);
    }
}
