/*
 * Base banner that builds a full-screen RelativeLayout placed by an alignment code, holds a
 * FrameLayout sized to screen width by 50 dp, and asks the subclass for the ad view. The
 * constructor posts all of this to the UI thread. createBanner must set banner, after which the
 * view is added, the layout is attached to the activity and nativeLoadBanner starts the load. If
 * banner stays null, mIsCreated becomes false and nothing is attached. destroy undoes this on the
 * UI thread, calling destroyBanner before the fields are cleared.
 */
package com.midara.nativemediation;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class HBanner
{
    protected final String adUnitId;
    /**
     * Holds the same value as adUnitId; subclasses use either name.
     */
    protected final String mAdUnitId;
    protected final NativeMediation mediation;
    private final int alignment;
    private final String TAG = "HUF_Ads_Banner";

    private RelativeLayout bannerLayout;

    protected ViewGroup banner;
    private boolean mDidSendLoadEvent = false;
    private boolean mDidSendShowEvent = false;
    private boolean mIsLoading;
    /**
     * Starts true and turns false only when createBanner leaves banner null;
     * AdMobNativeMediation.showBanner reads it to replace a failed banner.
     */
    protected boolean mIsCreated = true;

    public HBanner(NativeMediation mediation, String adUnitId, int alignment)
    {
        this.mediation = mediation;
        this.adUnitId = adUnitId;
        this.alignment = alignment;
        mAdUnitId = this.adUnitId;

        Log.d(TAG, "try createBanner 0 ");
        // banner stays null until the posted runnable calls createBanner, so
        // AdMobNativeBanner.getBannerSize returns 0 until then.
        banner = null;
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                bannerLayout = new RelativeLayout(HNativeMediation.GetActivity());
                // Gravity places the frame inside the match-parent layout; for example, alignment
                // 5 puts it at the bottom, centred horizontally.
                bannerLayout.setGravity(getLayoutGravity(alignment));

                //  set real size explicitly
                DisplayMetrics displayMetrics = HNativeMediation.GetActivity().getResources().getDisplayMetrics();
                int adWidth = displayMetrics.widthPixels;
                // Example: at a density of 2.0, 50 dp becomes 100 px, so the frame is screen width
                // by 100 px.
                int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, displayMetrics);

                FrameLayout frameLayout = new FrameLayout(HNativeMediation.GetActivity());
                HNativeMediation.log(TAG, "MoPub banner myview " + (frameLayout == null ? "is null" : "in not null"));

                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams
                        (adWidth, adHeight);
                frameLayout.setLayoutParams(frameLayoutParams);

                bannerLayout.addView(frameLayout);

                // The subclass hook runs after the frame exists and before anything is attached or
                // loaded.
                createBanner();
                HNativeMediation.log(TAG, "MoPub banner myview " + (frameLayout == null ? "is null" : "in not null"));
                if (banner == null){
                    Log.e(TAG, "MoPub banner not created");
                    mIsCreated = false;
                    return;
                }
                frameLayout.addView(banner);
                // The layout fills the content area, so its gravity can place the frame anywhere
                // on screen.
                HNativeMediation.GetActivity().addContentView(bannerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .MATCH_PARENT));

                // Loading starts only once the view is in the activity's hierarchy.
                nativeLoadBanner();
            }
        });
    }

    public static int getLayoutGravity(int alignment)
    {
        // Codes outside 0 to 6 leave 0, which is Gravity.NO_GRAVITY, and the frame keeps the
        // layout's default top-start place.
        int layoutGravity = 0;
        switch (alignment)
        {
            case 0: // top - left
                layoutGravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1: // top - center
                layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2: // top - right
                layoutGravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3: // center - center
                layoutGravity = Gravity.CENTER;
                break;
            case 4: // bottom - left
                layoutGravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 5: // bottom - center
                layoutGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 6: // bottom - right
                layoutGravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                break;
        }
        return layoutGravity;
    }

    protected void createBanner()
    {
    }

    public void destroy()
    {
        HNativeMediation.GetActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // A second destroy finds no layout and only clears banner.
                if (bannerLayout == null)
                {
                    banner = null;
                    return;
                }
                bannerLayout.setVisibility(View.GONE);
                // The views leave the hierarchy before destroyBanner is called.
                bannerLayout.removeAllViews();
                ViewGroup bannerParent = (ViewGroup) bannerLayout.getParent();
                if (bannerParent != null)
                {
                    bannerParent.removeView(bannerLayout);
                }
                destroyBanner();
                banner = null;
                bannerLayout = null;
            }
        });
    }

    protected void destroyBanner()
    {
    }

    public boolean didSendLoadEvent()
    {
        return mDidSendLoadEvent;
    }

    public boolean didSendShowEvent()
    {
        return mDidSendShowEvent;
    }

    public void fixBannerMargins()
    {
    }

    public int getBannerSize()
    {
        // Default height in dp, matching the 50 dp frame; subclasses override this.
        return 50;
    }

    public boolean isCreated()
    {
        return mIsCreated;
    }

    public boolean isLoading()
    {
        return mIsLoading;
    }

    protected void nativeLoadBanner()
    {
    }

    public void onBannerError()
    {
        // Teardown is handed to the mediation; for AdMob that destroys this banner and clears the
        // mediation's reference to it.
        mediation.hideBanner();
    }

    public void setSendLoadEvent()
    {
        mDidSendLoadEvent = true;
        // Recording the load event also ends the loading state.
        mIsLoading = false;
    }

    public void setSendShowEvent()
    {
        mDidSendShowEvent = true;
    }

    public void showBanner()
    {
        Log.d(TAG, "showBanner ");

        fixBannerMargins();
        // bannerLayout is set only once the constructor's runnable has run, and it is null again
        // after destroy.
        bannerLayout.setVisibility(View.VISIBLE);
    }
}
