/*
 * Checks that both AppOnboard custom events reject malformed extras before they reach the SDK. The
 * interstitial reports each bad load through the recorder listener shared with
 * MidaraAdsInterstitialTest. The rewarded event answers false from checkAndInitializeSdk and
 * reports nothing to that listener. The stub SDK keeps static state, so the failing rewarded calls
 * must come before the one valid call, with isInitialized checked in between.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.AppOnboardCustomEventTest.ZONES;
import static com.mopub.mobileads.AppOnboardCustomEventTest.extras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.apponboard.sdk.AppOnboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The extras are checked before the SDK's first init, so this runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class AppOnboardValidationTest {
    @Test
    public void badExtrasAreConfigurationErrorsReportedOnce() {
        List<String> events = new ArrayList<>();
        CustomEventInterstitial.CustomEventInterstitialListener mopub = MidaraAdsInterstitialTest.recorder(events);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOnboardInterstitialCustomEvent interstitial = new AppOnboardInterstitialCustomEvent();
        // The extras are well formed, but the context is the application instead of an activity,
        // and this too is expected to fail.
        interstitial.loadInterstitial(activity.getApplication(), mopub, new HashMap<>(), extras("app", "z1", ZONES));
        interstitial.loadInterstitial(activity, mopub, new HashMap<>(), extras("", "z1", ZONES));
        interstitial.loadInterstitial(activity, mopub, new HashMap<>(), extras("app", null, ZONES));
        // The zone list is a JSON array string; one empty entry is enough to fail the load.
        interstitial.loadInterstitial(activity, mopub, new HashMap<>(), extras("app", "z1", "[\"z1\", \"\"]"));
        interstitial.loadInterstitial(activity, mopub, new HashMap<>(), extras("app", "z1", null));
        // Exactly five identical entries mean each bad load failed once and none also reported
        // loaded.
        assertEquals(Collections.nCopies(5, "failed ADAPTER_CONFIGURATION_ERROR"), events);

        AppOnboardRewardedVideoCustomEvent rewarded = new AppOnboardRewardedVideoCustomEvent();
        assertFalse(rewarded.checkAndInitializeSdk(activity, new HashMap<>(), extras(null, "z1", ZONES)));
        assertFalse(rewarded.checkAndInitializeSdk(activity, new HashMap<>(), extras("app", "", ZONES)));
        assertFalse(rewarded.checkAndInitializeSdk(activity, new HashMap<>(), extras("app", "z1", "[\"\", \"z2\"]")));
        assertFalse(rewarded.checkAndInitializeSdk(activity, new HashMap<>(), extras("app", "z1", null)));
        // None of the rejected calls initialized the SDK, so the checks run before init.
        assertFalse(AppOnboard.isInitialized());
        assertTrue(rewarded.checkAndInitializeSdk(activity, new HashMap<>(), extras("app", "z1", ZONES)));
        assertTrue(AppOnboard.isZoneReady("z2"));
        // The rewarded calls added nothing to the interstitial recorder.
        assertEquals(5, events.size());
    }
}
