/*
 * Shared base for ad providers. It keeps the most recently built instance and its activity in
 * static fields that banners and ad wrappers read, along with the event handler, the current
 * banner, test devices and screen data. initializeMediation posts a status-bar measurement to the
 * UI thread. onOrientationChanged records right-angle orientations and lets the banner refit its
 * margins. destroy clears the static activity and instance, after which GetActivity and
 * GetInstance return null.
 */
package com.midara.nativemediation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

public class HNativeMediation
{
    protected static Activity activity;

    protected static HNativeMediation instance;
    /**
     * Static, so an assignment in any subclass applies to every caller.
     */
    public static String PROVIDER_ID = "HUF";
    protected String TAG = "HUF_Ads";
    protected HBanner banner = null;
    protected Context context;
    protected MediationEventHandler eventHandler;
    protected boolean isInitialized = false;
    protected int notchSize = 0;
    protected int lastOrientation = 0;
    protected boolean mIsInterstitialReady = false;
    protected boolean mIsRewardedReady = false;
    protected ArrayList<String> testDevices;

    protected HNativeMediation(Context context, MediationEventHandler eventHandler)
    {
        this.context = context;
        // The context must be an Activity; any other kind throws ClassCastException here.
        HNativeMediation.activity = (Activity) context;
        this.eventHandler = eventHandler;
        // Each construction replaces the static instance that wrappers reach through GetInstance.
        instance = this;
    }

    public static Activity GetActivity()
    {
        return activity;
    }

    public static HNativeMediation GetInstance()
    {
        return instance;
    }

    public static HNativeMediation initialize(Context context, MediationEventHandler eventHandler)
    {
        return new HNativeMediation(context, eventHandler);
    }

    public static void log(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    public void addTestDevice(String testDevice)
    {
        if (testDevices == null)
        {
            testDevices = new ArrayList<>();
        }
        testDevices.add(testDevice);
    }

    public int convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses system display metrics, not the activity's. Example: densityDpi 480 gives 3 px per
        // dp, so 24 dp is 72 px.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    protected void destroy(Activity activity)
    {
        HNativeMediation.activity = null;
        instance = null;
    }

    protected void initializeMediation()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

                if (resourceId > 0)
                {
                    int notchHeight = context.getResources().getDimensionPixelSize(resourceId);
                    // A status bar taller than 24 dp counts as a notch. At 3x, 90 px exceeds 72
                    // px, so notchSize becomes 90, while 72 px leaves it 0.
                    if (notchHeight > convertDpToPixel(24f))
                    {
                        notchSize = notchHeight;
                    }
                }
            }
        });
    }

    public void onOrientationChanged(int orientation)
    {
        // Other values such as 45 are ignored, and repeating the current orientation does nothing.
        if (orientation == 0 || orientation == 180 || orientation == 90 || orientation == 270)
        {
            if (lastOrientation != orientation)
            {
                lastOrientation = orientation;
                if (banner != null)
                {
                    banner.fixBannerMargins();
                }
            }
        }
    }
}
