/*
 * Robolectric tests of AdMobNativeMediation with a recording MediationEventHandler, whose every
 * call becomes a string so the exact event sequence can be asserted. setUp initializes the
 * provider, and OnInitializationFinished arrives only once the main looper idles. Later tests
 * likewise idle after each load or show so posted callbacks run. The tests cover interstitial and
 * rewarded flows, a banner overlay placed in the activity's content view, and release of the
 * provider when the activity is destroyed. They also cover test devices and the shared HBanner
 * gravity and orientation helpers. recorder, idle and overlay are reused by the MoPub tests.
 */
package com.midara.nativemediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.midara.nativemediation.AdMobMediation.AdMobNativeMediation;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobNativeMediationTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private AdMobNativeMediation admob;
    private final List<String> events = new ArrayList<>();

    /** The app's handler: records each event as "name [args]". */
    public static MediationEventHandler recorder(List<String> events) {
        // A dynamic proxy records every interface method without writing an implementation for
        // each. Methods with no arguments appear as their bare name.
        return (MediationEventHandler) Proxy.newProxyInstance(MediationEventHandler.class.getClassLoader(),
                new Class<?>[] { MediationEventHandler.class }, (proxy, method, args) -> {
                    // Arguments are formatted by Arrays.toString, so OnBannerClicked("AdMob",
                    // "banner", 50) becomes "OnBannerClicked [AdMob, banner, 50]".
                    events.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner overlay that HBanner put on the activity, or null. */
    static RelativeLayout overlay(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay, when present, is taken to be the first child of the content view.
        return content.getChildCount() == 0 ? null : (RelativeLayout) content.getChildAt(0);
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        admob = AdMobNativeMediation.initialize(activity, recorder(events));
        // Initialization is reported through the looper, not during initialize itself.
        assertTrue(events.isEmpty());
        idle();
        assertEquals(List.of("OnInitializationFinished"), events);
        events.clear();
    }

    @Test
    public void interstitialLoadsShowsAndClosesThenIsDropped() {
        admob.loadInterstitial("inter");
        // A second load of the same unit while the first is pending gives only one Loaded event.
        admob.loadInterstitial("inter");
        idle();
        assertTrue(admob.isInterstitialReady("inter"));
        assertTrue(admob.showInterstitial("inter"));
        // A shown interstitial stops counting as ready at once, and a second show returns false.
        assertFalse(admob.isInterstitialReady("inter"));
        idle();
        assertFalse(admob.isInterstitialReady("inter"));
        assertFalse(admob.showInterstitial("inter"));
        assertEquals(List.of("OnInterstitialAdLoaded [AdMob, inter]", "OnInterstitialAdOpened [AdMob, inter]",
                "OnInterstitialAdClosed [AdMob, inter]"), events);
    }

    @Test
    public void interstitialThatFailsToLoadIsDropped() {
        // An empty unit id fails to load. The failed ad is dropped, so the second load tries again
        // and fails again.
        admob.loadInterstitial("");
        idle();
        assertFalse(admob.isInterstitialReady(""));
        admob.loadInterstitial("");
        idle();
        assertEquals(List.of("OnInterstitialAdFailedToLoad [AdMob, ]", "OnInterstitialAdFailedToLoad [AdMob, ]"), events);
    }

    @Test
    public void rewardedLoadsOnFirstAskAndPlaysWithReward() {
        // The first readiness check answers false but starts a load, and after idling the ad is
        // ready.
        assertFalse(admob.isRewardedReady("reward"));
        idle();
        assertTrue(admob.isRewardedReady("reward"));
        assertTrue(admob.showRewarded("reward"));
        assertFalse(admob.isRewardedReady("reward"));
        idle();
        // After the rewarded flow, a load with an empty id reports FailedToLoad.
        admob.loadRewarded("");
        idle();
        assertEquals(List.of("OnRewardedAdLoaded [AdMob, reward]", "OnRewardedAdOpened [AdMob, reward]",
                "OnRewardedAdStarted [AdMob, reward]", "OnRewardedAdCompleted [AdMob, reward]",
                "OnRewardedAdOnRewarded [AdMob, reward]", "OnRewardedAdClosed [AdMob, reward]",
                "OnRewardedAdFailedToLoad [AdMob, ]"), events);
    }

    @Test
    public void bannerOverlayLoadsOpensClicksAndHides() {
        // Position code 5 places the overlay bottom-center, matching the gravity table below. true
        // means a new banner was added.
        assertTrue(admob.showBanner("banner", 5));
        RelativeLayout overlay = overlay(activity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, overlay.getGravity());
        AdView adView = (AdView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        idle();
        // The banner's load is started by hand with the provider's own request.
        adView.loadAd(admob.buildAdRequest());
        idle();
        // Asking again for a banner that is already shown returns false.
        assertFalse(admob.showBanner("banner", 5));
        adView.performClick();
        idle();
        assertEquals(List.of("OnBannerLoaded [AdMob, banner]", "OnBannerOpened [AdMob, banner, 50]",
                "OnBannerClicked [AdMob, banner, 50]"), events);
        admob.hideBanner();
        assertEquals(null, overlay(activity));
    }

    @Test
    public void bannerThatFailsToLoadIsHidden() {
        // A failed banner removes its overlay, so a later showBanner adds a new one and returns
        // true.
        assertTrue(admob.showBanner("", 0));
        idle();
        assertEquals(List.of("OnBannerFailedToLoad [AdMob, , 50]"), events);
        assertEquals(null, overlay(activity));
        assertTrue(admob.showBanner("banner", 0));
    }

    @Test
    public void lifecycleCallbacksRunAndADestroyedActivityReleasesTheProvider() {
        // Registering the provider for activity callbacks lets destroy clear the shared instance;
        // unregistering keeps it out of other tests.
        activity.getApplication().registerActivityLifecycleCallbacks(admob);
        controller.pause().resume().pause().stop().destroy();
        assertNull(HNativeMediation.GetInstance());
        activity.getApplication().unregisterActivityLifecycleCallbacks(admob);
    }

    @Test
    public void testDevicesGoIntoRequestsBuiltAfterwardsAndTheTestSuiteLaunches() {
        // Requests built before addTestDevice carry no devices; only later ones carry "device-1".
        assertTrue(admob.buildAdRequest().getTestDevices().isEmpty());
        admob.addTestDevice("device-1");
        assertEquals(List.of("device-1"), admob.buildAdRequest().getTestDevices());

        admob.showTestSuiteCase();
        // Launching the test suite logs under the MediationTestSuite tag with the current
        // activity.
        assertEquals("launched for " + activity, ShadowLog.getLogsForTag("MediationTestSuite").get(0).msg);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void sharedBannerAndOrientationRules() {
        // Codes 0 to 6 map to the seven edge and center positions, and 7 is outside the table and
        // gives 0.
        int[] expected = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.RIGHT, Gravity.CENTER, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT, 0 };
        for (int code = 0; code < expected.length; code++) {
            assertEquals(expected[code], HBanner.getLayoutGravity(code));
        }

        admob.onOrientationChanged(90);
        // 45 is not taken, so the orientation stays 90, while 0 replaces it.
        admob.onOrientationChanged(45);
        assertEquals(90, admob.GetCurrentOrientation());
        admob.onOrientationChanged(0);
        assertEquals(0, admob.GetCurrentOrientation());

        // xxhdpi has a density of 3, so 24 dp converts to 72 px.
        assertEquals(72, admob.convertDpToPixel(24f));
        assertEquals(0, admob.GetNotchSize());
    }
}
