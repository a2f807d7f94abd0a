/*
 * Drives MidaraAdsInterstitial the way MoPub would and checks what reaches MoPub's listener. Every
 * callback becomes a string in events, so one assertEquals checks a whole callback sequence.
 * HadsAndroidInterface holds one static listener and HA a static activity. The tests read both
 * back to see which instance and activity the engine holds.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.midara.device.HA;
import com.midara.hads_controller.HadsAndroidInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MoPub's part: it creates the custom event, loads it with the ad unit's extras and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MidaraAdsInterstitialTest {
    private final List<String> events = new ArrayList<>();
    private final CustomEventInterstitial.CustomEventInterstitialListener mopub = recorder(events);
    private Activity activity;

    /** MoPub's listener of an interstitial custom event: records what it hears. */
    static CustomEventInterstitial.CustomEventInterstitialListener recorder(List<String> events) {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
            public void onInterstitialShown() { events.add("shown"); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialDismissed() { events.add("dismissed"); }
        };
    }

    @Before
    public void setUp() {
        // The engine's listener is static. Clearing it makes each test start with none, which the
        // null check in aMissingOrEmptyExtraIsAConfigurationError depends on.
        HadsAndroidInterface.setListener(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * All four keys are required: the configuration test removes or empties each one in turn.
     */
    private static Map<String, String> extras() {
        Map<String, String> extras = new HashMap<>();
        extras.put("placement", "level_end");
        extras.put("project", "game");
        extras.put("sku", "com.example.game");
        extras.put("backend", "android");
        return extras;
    }

    private MidaraAdsInterstitial load(Activity context, Map<String, String> extras) {
        MidaraAdsInterstitial interstitial = new MidaraAdsInterstitial();
        interstitial.loadInterstitial(context, mopub, new HashMap<>(), extras);
        return interstitial;
    }

    /**
     * Reads HA's private static sActivity by reflection; get takes null because the field is
     * static.
     */
    private static Activity haActivity() throws Exception {
        java.lang.reflect.Field field = HA.class.getDeclaredField("sActivity");
        field.setAccessible(true);
        return (Activity) field.get(null);
    }

    @Test
    public void loadsShowsAndDismissesAPlacementThroughTheEngine() throws Exception {
        MidaraAdsInterstitial interstitial = load(activity, extras());
        assertSame(activity, haActivity());
        assertSame(interstitial, HadsAndroidInterface.getListener());
        assertTrue(HadsAndroidInterface.canDisplay());

        interstitial.showInterstitial();
        assertEquals("level_end", HadsAndroidInterface.getActivePlacementName());
        // While a placement is showing, the engine refuses another display.
        assertFalse(HadsAndroidInterface.canDisplay());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A load during display is expected to fail with VIDEO_NOT_AVAILABLE and to leave HA's
        // activity unchanged.
        load(other, extras());
        assertSame(activity, haActivity());

        HadsAndroidInterface.closePlacement();
        assertNull(HadsAndroidInterface.getActivePlacementName());
        assertEquals(List.of("loaded", "shown", "failed VIDEO_NOT_AVAILABLE", "dismissed"), events);
    }

    @Test
    public void aMissingOrEmptyExtraIsAConfigurationError() {
        // Each of the four keys is tried once missing and once present but empty, which gives 4 ×
        // 2 = 8 failed loads.
        for (String key : extras().keySet()) {
            Map<String, String> extras = extras();
            extras.remove(key);
            load(activity, extras);
            extras.put(key, "");
            load(activity, extras);
        }
        assertEquals(8, events.size());
        assertTrue(events.stream().allMatch("failed ADAPTER_CONFIGURATION_ERROR"::equals));
        // No failed load registered itself with the engine.
        assertNull(HadsAndroidInterface.getListener());
    }

    @Test
    public void engineCallbacksReachTheListenerSetLast() throws Exception {
        load(activity, extras());
        MidaraAdsInterstitial last = load(activity, extras());
        // Drops the two loaded events so that only the engine callbacks are counted.
        events.clear();
        HadsAndroidInterface.onVideoStarted();
        HadsAndroidInterface.onAction();
        // onVideoFinished and onBannerShown map to no MoPub callback, so six engine calls give
        // four events.
        HadsAndroidInterface.onVideoFinished(true);
        HadsAndroidInterface.onBannerShown();
        HadsAndroidInterface.onVideoError();
        HadsAndroidInterface.onClose();
        // Both instances report into the same recorder, so a single copy of each event proves that
        // only the last listener heard them.
        assertSame(last, HadsAndroidInterface.getListener());
        assertEquals(List.of("shown", "clicked", "failed VIDEO_PLAYBACK_ERROR", "dismissed"), events);

        Thread engine = new Thread(HadsAndroidInterface::onError);
        engine.start();
        engine.join();
        // onError from another thread is not recorded before the main looper runs; idling the
        // looper delivers it as the fifth event.
        assertEquals(4, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed VIDEO_PLAYBACK_ERROR", events.get(4));

        HadsAndroidInterface.setListener(null);
        // With no listener set, the callback is dropped without an exception.
        HadsAndroidInterface.onClose();
        assertEquals(5, events.size());
    }
}
