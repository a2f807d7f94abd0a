/*
 * Robolectric tests of MoPubNativeMediation, reusing the recorder, idle and overlay helpers of the
 * AdMob tests. Here creating the provider does not start the SDK; initializeMediation must be
 * called and the looper idled before OnInitializationFinished arrives. Before that, interstitial
 * loads fail, rewarded loads stay silent and every show returns false. After it, the interstitial,
 * rewarded and banner flows are checked event by event, and a stopped activity releases the shared
 * provider.
 */
package com.midara.nativemediation;

import static com.midara.nativemediation.AdMobNativeMediationTest.idle;
import static com.midara.nativemediation.AdMobNativeMediationTest.overlay;
import static com.midara.nativemediation.AdMobNativeMediationTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.midara.nativemediation.MoPubMediation.MoPubNativeMediation;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoPubNativeMediationTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private MoPubNativeMediation mopub;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        mopub = MoPubNativeMediation.initialize(activity, recorder(events));
    }

    private void initialize() {
        // Every flow test calls this first and clears the init event, so the assertions see only
        // the flow's own events.
        mopub.initializeMediation("unit", false);
        idle();
        assertEquals(List.of("OnInitializationFinished"), events);
        events.clear();
    }

    @Test
    public void beforeInitializationLoadsFailAndShowsReturnFalse() {
        mopub.loadInterstitial("inter");
        mopub.loadRewarded("reward");
        assertFalse(mopub.showBanner("banner", 0));
        assertFalse(mopub.showInterstitial("inter"));
        assertFalse(mopub.showRewarded("reward"));
        idle();
        // Before initialization only the interstitial reports a failure; the rewarded load and the
        // three shows produce no events and no overlay.
        assertEquals(List.of("OnInterstitialAdFailedToLoad [MoPub, inter]"), events);
        assertNull(overlay(activity));
    }

    @Test
    public void interstitialLoadsShowsAndClosesOrFailsAndIsDropped() {
        initialize();
        mopub.loadInterstitial("inter");
        idle();
        assertTrue(mopub.isInterstitialReady("inter"));
        assertTrue(mopub.showInterstitial("inter"));
        assertFalse(mopub.isInterstitialReady("inter"));
        idle();
        assertFalse(mopub.isInterstitialReady("inter"));
        // An empty unit id fails and leaves nothing ready.
        mopub.loadInterstitial("");
        idle();
        assertFalse(mopub.isInterstitialReady(""));
        assertEquals(List.of("OnInterstitialAdLoaded [MoPub, inter]", "OnInterstitialAdOpened [MoPub, inter]",
                "OnInterstitialAdClosed [MoPub, inter]", "OnInterstitialAdFailedToLoad [MoPub, ]"), events);
    }

    @Test
    public void rewardedLoadsOnFirstAskPlaysAndIsDropped() {
        initialize();
        // As with AdMob, the first readiness check starts the load and the ad is ready after
        // idling.
        assertFalse(mopub.isRewardedReady("reward"));
        idle();
        assertTrue(mopub.isRewardedReady("reward"));
        assertTrue(mopub.showRewarded("reward"));
        assertFalse(mopub.isRewardedReady("reward"));
        idle();
        // A played rewarded ad is dropped, so showing it again returns false.
        assertFalse(mopub.showRewarded("reward"));
        mopub.loadRewarded("");
        idle();
        // This sequence has no Opened or OnRewarded event, unlike the AdMob rewarded flow.
        assertEquals(List.of("OnRewardedAdLoaded [MoPub, reward]", "OnRewardedAdStarted [MoPub, reward]",
                "OnRewardedAdCompleted [MoPub, reward]", "OnRewardedAdClosed [MoPub, reward]",
                "OnRewardedAdFailedToLoad [MoPub, ]"), events);
    }

    @Test
    public void bannerOverlayLoadsOnceOpensClicksAndHides() {
        initialize();
        // Position code 1 gives a top-center overlay.
        assertTrue(mopub.showBanner("banner", 1));
        RelativeLayout overlay = overlay(activity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, overlay.getGravity());
        MoPubView view = (MoPubView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        // The banner view is created with testing turned off.
        assertFalse(view.getTesting());
        idle();
        // The load is started by hand, and a second showBanner for the shown banner returns false.
        view.loadAd();
        idle();
        assertFalse(mopub.showBanner("banner", 1));
        view.performClick();
        idle();
        assertEquals(List.of("OnBannerLoaded [MoPub, banner]", "OnBannerOpened [MoPub, banner, 50]",
                "OnBannerClicked [MoPub, banner, 50]"), events);
        mopub.hideBanner();
        assertNull(overlay(activity));

        events.clear();
        // A banner with an empty id is still added, so the call returns true, but its failure
        // removes the overlay.
        assertTrue(mopub.showBanner("", 1));
        idle();
        assertEquals(List.of("OnBannerFailedToLoad [MoPub, , 50]"), events);
        assertNull(overlay(activity));
    }

    @Test
    public void aStoppedActivityReleasesTheProvider() {
        activity.getApplication().registerActivityLifecycleCallbacks(mopub);
        // Pausing keeps the provider registered, while stopping clears both the shared activity
        // and the instance.
        controller.pause();
        assertSame(mopub, HNativeMediation.GetInstance());
        controller.stop();
        assertNull(HNativeMediation.GetActivity());
        assertNull(HNativeMediation.GetInstance());
        activity.getApplication().unregisterActivityLifecycleCallbacks(mopub);
    }
}
